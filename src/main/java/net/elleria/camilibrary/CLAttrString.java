package net.elleria.camilibrary;

public class CLAttrString
{
	/**
	 * Returns 0 for null, blank or non-numeric input instead of throwing.
	 */
	public static int toInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str.trim());
		} catch ( Exception e ) {}
		return i;
	}
	
	/** 문장 marking type 리턴 */
	public static char getType(String str) {
		// Returns 0 for an empty string. Otherwise the last character is the type marker.
		if ( str.length()<1 ) return 0;
		return str.charAt(str.length()-1);
	}
	
	/** 문장 marking type 잘라내기 */
	public static String cutoffType(String tok)
	{
		int pos = tok.length();
		// Removes the last character. An empty string is returned unchanged.
		if ( pos>0 ) tok = tok.substring(0, pos - 1);
		return tok;
	}
	
	/** 문장 marking type 잘라내고 정수값 리턴 */
	public static int cutoffTypeInt(String tok) {
		return toInt(cutoffType(tok));
	}
	
	/** strings 의 카운트 계산 */
	public static int tokenCount(String strings)
	{
		// split drops trailing empty tokens, so "a,b,," counts 2. An empty string still counts 1.
		String[] strs = strings.split(",");
		return strs.length;
	}
	
	/** strings 에서 index 번째 token 을 잘라냄 */
	public static String token(String strings, int field)
	{
		String[] strs = strings.split(",");
		// An index past the end gives "", which toInt turns into 0.
		if ( field>=strs.length ) return "";
		
		return strs[field].trim().toUpperCase();
	}
	
	/** strings 에서 index 번째 token 을 잘라내고 정수화 함 */
	public static int tokenInt(String strings, int field)
	{
		return toInt(token(strings, field));	
	}

	/** 0,C,S,R */
	public static int tokenArrange(String bucket, int idx)
	{
		String value = token(bucket, idx);
		// Maps C=1, S=2, R=3. A missing or unknown token gives 0.
		if ( value.equalsIgnoreCase("C") ) return 1;
		if ( value.equalsIgnoreCase("S") ) return 2;
		if ( value.equalsIgnoreCase("R") ) return 3;

		return 0;
	}
}
