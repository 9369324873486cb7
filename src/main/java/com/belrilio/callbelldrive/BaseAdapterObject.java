/*
 * Base for list items that build their own row view; BaseArrayAdapter passes each getView call on
 * to loadView.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public abstract class BaseAdapterObject implements Serializable {
    abstract View loadView(Context context, View convertView);
}
