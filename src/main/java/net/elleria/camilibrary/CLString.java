/*
 * Static string helpers that treat null as empty or as a non-match instead of throwing. They cover
 * length and emptiness checks, case-insensitive equality and prefix/suffix tests, number parsing
 * that falls back to zero, slicing, slash-joined path handling, dotted version comparison, Hangul
 * syllable decomposition and a memory log line. Several methods build on left, right and mid, so
 * the clamping rules of those three carry through to cutLeft, cutRight, the prefix and suffix
 * tests and the path helpers.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public class CLString
{
	/**
	 * Uses two decimals with M above 1048576 and K above 1024; exactly 1024 stays as plain "1024".
	 */
	private static String convertSize(long size)
	{
		if ( size > 1048576L )
			return String.format("%.2fM", (float) size / 1048576.0f);

		if ( size > 1024L )
			return String.format("%.2fK", (float) size / 1024.0f);

		return String.format("%d", size);
	}

	//------------------------------------------------------------
	// Check functions
	//------------------------------------------------------------
	static public int length(String str)
	{
		
			if ( str == null )
				return 0;

			return str.length();
	}

	static public boolean isEmpty(String str)
	{
		
			if ( str == null )
				return true;

			return str.isEmpty();
	}

	static public boolean isSame(String str, String cmp)
	{
		
			if ( str == null )
				return false;

			if ( cmp == null )
				return false;

			return (0 == str.compareToIgnoreCase(cmp));
	}

	static public boolean isSamePrefix(String str, String cmp)
	{
		
			if ( str == null )
				return false;

			if ( cmp == null )
				return false;

			if ( str.length() < cmp.length() )
				return false;

			// Compares only the first cmp.length() characters, so "Hello.txt" matches "HEL"; an
			// empty cmp matches any non-null str, since left(str, 0) is "".
			return (0 == cmp.compareToIgnoreCase(CLString.left(str, cmp.length())));
	}

	static public boolean isSamePostfix(String str, String cmp)
	{
		
			if ( str == null )
				return false;

			if ( cmp == null )
				return false;

			if ( str.length() < cmp.length() )
				return false;

			// Same as the prefix test but on the last cmp.length() characters, so "photo.JPG"
			// matches ".jpg".
			return (0 == cmp.compareToIgnoreCase(CLString.right(str, cmp.length())));
	}

	//------------------------------------------------------------
	// from String function
	//------------------------------------------------------------
	static public int toInt(String str)
	{
		
			// Any parse failure, including null or "12a", leaves 0, so a real zero and bad input
			// return the same value.
			int val = 0;

			try {
				val = Integer.parseInt(str);
			} catch (Exception e) {
			}

			return val;
	}

	static public float toFloat(String str)
	{
		
			float fVal = 0.0f;

			try {
				fVal = Float.parseFloat(str);
			} catch (Exception e) {
			}

			return fVal;
	}

	static public double toDouble(String str)
	{
		
			double dVal = 0.0f;

			try {
				dVal = Double.parseDouble(str);
			} catch (Exception e) {
			}

			return dVal;
	}

	static public String toMoney(int nMoney)
	{
		
			String strMoney = "";

			try {
				// Groups digits by three with the default locale's grouping separator, e.g.
				// 1234567 becomes 1,234,567 where that separator is a comma.
				strMoney = new DecimalFormat("###,###").format(nMoney);
			} catch (Exception e) {
			}

			return strMoney;
	}

	static public String extractDigit(String strMsg)
	{
	
			// Null and "" both return "" here, before toCharArray is reached.
			int nLen = CLString.length(strMsg);
			if ( nLen == 0 )
				return "";

			String strDigit = "";
			char[] cArray = strMsg.toCharArray();

			for ( char c : cArray )
			{
				if ( Character.isDigit(c) )
					strDigit += c;
			}

			return strDigit;
	}

	//------------------------------------------------------------
	// String function
	//------------------------------------------------------------
	static public String repeat(String src, int count)
	{
		
			String strRet = "";

			// A count of zero or less skips the loop and returns "".
			for ( int idx=0; idx<count; ++idx )
				strRet += src;

			return strRet;
	}

	static public String cutLeft(String str, int len)
	{
		
			// Drops len characters from the start: "abcdef" with 2 gives "cdef"; len at or beyond
			// the length gives "".
			if ( str == null || len >= str.length() )
				return "";

			if ( len <= 0 )
				return str;

			return right(str, str.length() - len);
	}

	static public String cutRight(String str, int len)
	{
		
			if ( str == null || len >= str.length() )
				return "";

			if ( len <= 0 )
				return str;

			return left(str, str.length() - len);
	}

	static public String left(String str, int len)
	{
		
			if ( len < 0 || str == null )
				return "";

			// Clamps to the whole string rather than throwing, so left("ab", 5) is "ab".
			if ( len >= str.length() )
				return str;

			return str.substring(0, len);
	}

	static public String right(String str, int len)
	{
		
			if ( len < 0 || str == null )
				return "";

			if ( len >= str.length() )
				return str;

			return str.substring(str.length() - len, str.length());
	}

	static public String mid(String str, int start)
	{
		
			if ( str == null )
				return "";

			if ( start < 0 || start >= str.length() )
				return "";

			return str.substring(start);
	}

	static public String mid(String str, int start, int len)
	{
		
			if ( str == null )
				return "";

			if ( start < 0 || start >= str.length() )
				return "";

			// Clamps len to what remains: mid("abcdef", 4, 10) gives len 2 and returns "ef"; a
			// negative len returns "".
			if ( start+len >= str.length() )
				len = str.length() - start;

			if ( len <= 0 )
				return "";

			return str.substring(start, start + len);
	}

	static public String token(String str, String sep, int tknIndex)
	{
		
			if ( str == null )
				return "";

			// sep is a regular expression, so a dot must be passed as "\\."; trailing empty tokens
			// are dropped and tknIndex must be non-negative.
			String[] arTkn = str.split(sep);

			if ( tknIndex >= arTkn.length )
				return "";

			return arTkn[tknIndex];
	}

	//------------------------------------------------------------
	// Path string function
	//------------------------------------------------------------
	static public String addPath(String path, String added)
	{
		
			if ( path == null )
				return null;

			if ( added == null )
				return path;

			// Keeps exactly one slash at the join: "a/" plus "/b" and "a" plus "b" both give
			// "a/b"; only one leading slash of added is removed.
			if ( path.endsWith("/") )
			{
				if ( added.startsWith("/") )
					return path + mid(added, 1);
				else
					return path + added;
			}

			if ( added.startsWith("/") )
				return path + added;

			return path + "/" + added;
	}

	static public String upPath(String path)
	{
		
			if ( path == null )
				return null;

			int nPos = path.lastIndexOf('/');
			// A last slash at index 0 or 1 returns null, so "/a" gives null while "/a/b" gives
			// "/a".
			if ( nPos < 2 )
				return null;

			return left(path, nPos);
	}

	static public String lastPath(String path)
	{
		
			if ( path == null )
				return null;

			// One trailing slash is removed first so "/x/y/" yields "y" rather than "".
			if ( path.endsWith("/") )
				path = left(path, path.length() - 1);

			int nPos = path.lastIndexOf('/');
			if ( nPos < 0 )
				return path;

			return mid(path, nPos + 1);
	}

	static public String fileName(String path)
	{
		
			String strLast = lastPath(path);
			if ( strLast == null )
				return "";

			int nPos = strLast.lastIndexOf('.');
			if ( nPos < 0 )
				return strLast;

			// Cuts at the last dot: "a/b.tar.gz" gives "b.tar"; a name with no dot is returned
			// whole.
			return left(strLast, nPos);
	}

	static public String fileExt(String path)
	{
		
			String strLast = lastPath(path);
			if ( strLast == null )
				return "";

			// A name ending in a dot, like "file.", has an empty extension.
			if ( strLast.endsWith(".") )
				return "";

			int nPos = strLast.lastIndexOf('.');
			// With no dot there is no extension.
			if ( nPos < 0 )
				return "";

			// "a/b.tar.gz" gives "gz".
			return mid(strLast, nPos + 1);
	}

	//------------------------------------------------------------
	// version string function
	//------------------------------------------------------------
	static public String getVersion(Context context)
	{
		
			String strVer = "";

			try {
				// Any lookup failure leaves the result as "".
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				strVer = pi.versionName;
			} catch (Exception e) {
			}

			return strVer;
	}

	static public int compareVersion(String str1, String str2)
	{
		
			// Splits on literal dots; both strings must be non-null or split throws.
			String[] arS1 = str1.split("\\.");
			String[] arS2 = str2.split("\\.");
			int nS1, nS2;

			int imax = arS1.length >= arS2.length ? arS1.length : arS2.length;

			for ( int idx=0; idx<imax; ++idx )
			{
				// Missing parts count as 0 and non-numeric parts parse to 0 through toInt, so
				// "1.2" equals "1.2.0" and "1.10" is greater than "1.9".
				nS1 = arS1.length > idx ? toInt(arS1[idx]) : 0;
				nS2 = arS2.length > idx ? toInt(arS2[idx]) : 0;

				if ( nS1 > nS2 )
					return 1;

				if ( nS1 < nS2 )
					return -1;
			}

			return 0;
	}

	//------------------------------------------------------------
	// Korean Character utility
	//------------------------------------------------------------
	static public int getChosung(int ch)
	{
		
			// Only precomposed Hangul syllables U+AC00 to U+D7A3 decompose; anything else returns
			// 0.
			if ( ch < 0xac00 || ch > 0xd7a3 )
				return 0;

			ch = ch - 0xac00;
			// Syllable index is (initial*21 + medial)*28 + final, so dividing by 28*21 gives the
			// initial; U+AC01 has index 1 and yields 0x1100.
			return (ch - (ch % 28)) / 28 / 21 + 0x1100;
	}

	static public int getJungsung(int ch)
	{
		
			if ( ch < 0xac00 || ch > 0xd7a3 )
				return 0;

			ch = ch - 0xac00;
			ch = (ch - (ch % 28)) / 28;
			// Dropping the final and taking the rest mod 21 gives the medial; U+AC01 yields
			// 0x1161.
			return (ch % 21) + 0x1161;
	}

	static public int getJongsung(int ch)
	{
		
			if ( ch < 0xac00 || ch > 0xd7a3 )
				return 0;

			// A syllable without a final consonant yields 0x11A7 rather than 0; U+AC01 yields
			// 0x11A8.
			return ((ch - 0xac00) % 28) + 0x11A7;
	}

	//------------------------------------------------------------
	// Debugging utility
	//------------------------------------------------------------
	static public void printMemoryInfo(String strTag)
	{
		
			long lHeapSize = 0;
			long lHeapAlloc = 0;
			long lMemTotal = 0;
			long lMemUsed = 0;

			// Any exception drops the whole log line.
			try {
				lHeapSize = Debug.getNativeHeapSize();
				lHeapAlloc = Debug.getNativeHeapAllocatedSize();
				lMemTotal = Runtime.getRuntime().totalMemory();
				lMemUsed = lMemTotal - Runtime.getRuntime().freeMemory();

				Log.i(strTag, "[Memory Info] : Heap = " + convertSize(lHeapSize) + " / " + convertSize(lHeapAlloc) +
						", Dalvik = " + convertSize(lMemTotal) + " / " + convertSize(lMemUsed));
			} catch (Exception e) {
			}
	}
}
