/*
 * Groups the shapes that server responses are parsed into with Gson, so field names must match the
 * JSON keys. Most of the types carry ErrMsg, which callers such as AccountActivity pass to
 * Const.showErrorMsg before they use any other field; the remaining types only appear nested
 * inside a list.
 */
package com.belrilio.callbelldrive;

import java.util.ArrayList;

public class CallRes {

    public class Error {
        public String ErrMsg;
    }

    public class Version {
        public String ErrMsg;
        public String VerMan;
        public String VerOpt;
    }

    public class Login {
        public String ErrMsg;
        public String AloneId;
        public String UserId;
        public boolean OutOfApp;
        public boolean HideSkip;
    }

    public class Recomm {
        public String ErrMsg;
        public boolean Change;
    }

    public class UserInfo {
        public String ErrMsg;
        public String DepName;
        public String OtherName;
        public String DepLogo;
        public String DepPr;

        public int Mileage;
        public int EarnCashT;
        public float EarnCashV;
        public int EarnCardT;
        public float EarnCardV;
        public int RcmmCashT;
        public float RcmmCashV;
        public int RcmmCardT;
        public float RcmmCardV;

        public int CntRcmm;
        public int MileFirst;
        public int MileJoin;
        public int MileRcmm;
        public int MinWithdraw;
        public boolean TaxWithdraw;
    }

    public class AppDial {
        public String ErrMsg;
        public String Tel;
    }

    public class Coord {
        public String ErrMsg;
        /**
         * List of address matches, each holding an address and a road_address of the same shape.
         */
        public ArrayList<Addr> documents;
    }

    public class Addr {
        public AddrSub address;
        public AddrSub road_address;
    }

    public class AddrSub {
        public String region_1depth_name;
        public String region_2depth_name;
        public String region_3depth_name;
        public String address_name;
    }

    public class TransList {
        public String ErrMsg;
        /**
         * Current balance; AccountActivity shows it with 원 and copies it into the cached user
         * info.
         */
        public int Mileage;
        /**
         * May be null in a response; AccountActivity treats null as an empty list.
         */
        public ArrayList<TransInfo> Items;
    }

    /**
     * One transaction row of TransList; AccountActivity wraps each one in a TransListObject for
     * display.
     */
    public class TransInfo {
        public String DayTrans;
        public String Subject;
        public String Memo;
        public String MemName;
        public String State;
        public int AmntIn;
        public int AmntOut;
        public int Mileage;
    }

    public class RcmmList {
        public String ErrMsg;
        /**
         * List of entries, each giving a mobile number with a total and a recent call count.
         */
        public ArrayList<RcmmInfo> Items;
    }

    public class RcmmInfo {
        public String Mobile;
        public int TotalCall;
        public int RecentCall;
    }

    public class RcmmMsg {
        public String ErrMsg;
        public String RcmmMsg;
    }

    public class MobileAuth {
        public String ErrMsg;
        public String Uuid;
    }
}
