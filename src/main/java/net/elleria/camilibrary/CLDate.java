package net.elleria.camilibrary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 날짜 클래스 - 강화된 날짜 클래스
 */

public class CLDate
{
	public int Year;
	public int Month;
	public int Day;
	public int WeekDay;
	public int Hour;
	public int Minute;
	public int Second;
    
	private boolean isNull = false;
	private Calendar mCal;			// 달력

	/**
	 * 생성자
	 */
	public CLDate()
	{
		// 현재시간 생성
		mCal = Calendar.getInstance();
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}
	
	/**
	 * 생성자
	 * @param year		년
	 * @param month		월
	 * @param day		일
	 */
	public CLDate(int year, int month, int day)
	{
		// 현재시간 생성
		mCal = Calendar.getInstance();
		
		// Calendar의 월은 0부터 시작하므로
		mCal.set(year, month-1, day, 0, 0, 0);
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}

	/**
	 * 생성자
	 * @param year		년
	 * @param month		월
	 * @param day		일
	 * @param hour		시
	 * @param minute	분
	 * @param second	초
	 */
	public CLDate(int year, int month, int day, int hour, int minute, int second)
	{	
		// 현재시간 생성
		mCal = Calendar.getInstance();
		
		// Calendar의 월은 0부터 시작하므로
		mCal.set(year, month-1, day, hour, minute, second);
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}
	
	/**
	 * 생성자
	 * @param date		날짜1(YYYY-MM-DD) 혹은 날짜2(YYYY-MM-DD HH:MM:SS)
	 */
	public CLDate(String date)
	{
		// 현재시간 생성
		mCal = Calendar.getInstance();
		
		// 날짜 정보가 주어졌으면 
		if(date != null && date.isEmpty() == false)
		{
			// 공백으로 나누고
			String strSplit1 = CLString.token(date, " ", 0);
			// A date without a time part leaves strSplit2 empty, so the time fields are set from
			// whatever CLString.toInt gives for empty tokens.
			String strSplit2 = CLString.token(date, " ", 1);
			
			// -로 나눈다
			mCal.set(Calendar.YEAR, CLString.toInt(CLString.token(strSplit1, "-", 0)));
			mCal.set(Calendar.MONTH, CLString.toInt(CLString.token(strSplit1, "-", 1)) - 1);
			mCal.set(Calendar.DAY_OF_MONTH, CLString.toInt(CLString.token(strSplit1, "-", 2)));
			// :으로 나눈다
			mCal.set(Calendar.HOUR_OF_DAY, CLString.toInt(CLString.token(strSplit2, ":", 0)));
			mCal.set(Calendar.MINUTE, CLString.toInt(CLString.token(strSplit2, ":", 1)));
			mCal.set(Calendar.SECOND, CLString.toInt(CLString.token(strSplit2, ":", 2)));

			// 편의상 단위로 뺀다
			setDateComponent();
		}
		else
		{
			// 편의상 단위로 뺀다
			setDateComponent();
		}
	}
	
	/**
	 * 생성자
	 * @param date		날짜(Calendar)
	 */
	public CLDate(Calendar date)
	{		
		// The given Calendar is kept as is, not copied, so later transfer calls change the
		// caller's object too.
		mCal = date;
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}
	
	/**
	 * 생성자
	 * @param date		날짜(CLDate)
	 */
	public CLDate(CLDate date)
	{	
		// Clone so the new date and the source never share one Calendar.
		mCal = (Calendar)date.getDate().clone();
		isNull = date.isNull;
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}

	/**
	 * 달력으로부터 년월일시분초를 가져온다.
	 */
	private void setDateComponent()
	{
		Year = mCal.get(Calendar.YEAR);
		Month = mCal.get(Calendar.MONTH) + 1;
		// Calendar months start at 0, so the public Month is 1 to 12; for example, March is stored
		// as 2 in mCal and as 3 here.
		Day = mCal.get(Calendar.DAY_OF_MONTH);
		WeekDay = mCal.get(Calendar.DAY_OF_WEEK);
		Hour = mCal.get(Calendar.HOUR_OF_DAY);
		Minute = mCal.get(Calendar.MINUTE);
		Second = mCal.get(Calendar.SECOND);
		
		// 밀리세컨이 있다면 오류를 발생시킨다(1초 차이가 나게 된다)
		mCal.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * 생성자
	 * @param date		날짜 - yyyyMMddHHmmss 또는 yyyyMMdd
	 */
	public CLDate(long date)
	{
		// 현재 시간 생성
		mCal = Calendar.getInstance();
		
		// date 값이 0 이면 NULL만 처리하고 종료한다
		if (date == 0)
		{
			// A 0 value marks an empty date; toString, format and the getLong methods return "" or
			// 0, but the public fields are never filled.
			isNull = true;
			return;
		}
		
		// 날짜 값을 8자리나 14자리로 만든다
		String str;
		// Values below 100000000 are read as yyyyMMdd; for example, 20240105 gives "20240105", and
		// the hour, minute and second parts read past the end of the string.
		if (date < 100000000) str = String.format("%08d", date);	// 8자리 날짜
		else str = String.format("%014d", date);					// 14자리 날짜
		
		mCal.set(Calendar.YEAR, CLString.toInt(CLString.mid(str, 0, 4)));
		mCal.set(Calendar.MONTH, CLString.toInt(CLString.mid(str, 4, 2)) - 1);
		mCal.set(Calendar.DAY_OF_MONTH, CLString.toInt(CLString.mid(str, 6, 2)));
		mCal.set(Calendar.HOUR_OF_DAY, CLString.toInt(CLString.mid(str, 8, 2)));
		mCal.set(Calendar.MINUTE, CLString.toInt(CLString.mid(str, 10, 2)));
		mCal.set(Calendar.SECOND, CLString.toInt(CLString.mid(str, 12, 2)));

		// 편의상 단위로 뺀다
		setDateComponent();
	}

	/**
	 * 날짜 Calendar 값을 리턴 
	 *
	 * @return Calendar
	 */
	public Calendar getDate()
	{
		return mCal;
	}
	
	@Override
	public CLDate clone()
	{
		CLDate c = new CLDate((Calendar)mCal.clone());
		c.isNull = isNull;
		return c;
	}
	
	/**
	 * 시간을 스트링으로 변환
	 * @return 날짜/시간 스트링
	 */
	@Override
	public String toString()
	{
		if(isNull == true)	return "";
		
		return format("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * UTC 시간으로 변환
	 */
	public void transferUtc()
	{
		// The default zone's offset at this date, daylight saving included, in minutes; GMT+09:00
		// gives hour 9 and minute 0.
		int offset = TimeZone.getDefault().getOffset(mCal.getTimeInMillis()) / 60000;
		int hour = Math.abs(offset) / 60;
		int min = Math.abs(offset) % 60;
		
		// West of GMT the offset is added to reach UTC; east of it the offset is subtracted. For
		// example, 18:00 at GMT+09:00 becomes 09:00.
		if(offset < 0)
		{
			transferDays(0, hour, min);
		}
		else
		{
			transferDays(0, -hour, -min);
		}
	}
	
	/**
	 * 그리니치 표준 시간으로 변환
	 */
	public void transferGmt()
	{
		// GMT is the same time as UTC.
		transferUtc();
	}
	
	/**
	 * 날짜 포매팅
	 * @param fmtStr		"yyyyMMddHHmmss"
	 * @return String
	 */
	public String format(String fmtStr)
	{
		if(isNull == true)	return "";
		
		SimpleDateFormat sf = new SimpleDateFormat(fmtStr);
		return sf.format(mCal.getTime());
	}

	/**
	 * 날짜값 얻기
	 * @return 		Long 타입의 날짜 데이터(YYYYMMDD)
	 */
	public long getLongDate()
	{
		if(isNull == true)	return 0;
		
		return Long.parseLong(this.format("yyyyMMdd"));
	}	
	
	/**
	 * 날짜 및 시간 값 얻기
	 * @return 		Long 타입의 날짜 데이터(YYYYMMDDHHMMSS)
	 */
	public long getLongDateTime()
	{
		if(isNull == true)	return 0;
		
		return Long.parseLong(format("yyyyMMddHHmmss"));
	}

	/**
	 * 날짜값 얻기
	 * @return 		YYYY-MM-DD HH:MM:SS 포맷의 날짜 문자열
	 */
	public String getTextOfDateTime()
	{
		// Built from the cached fields, so this still prints a value when isNull is set, unlike
		// toString.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", Year, Month, Day, Hour, Minute, Second);
	}

	/**
	 * 날짜값 얻기
	 * @return 		YYYY-MM-DD 포맷의 날짜 문자열
	 */
	public String getTextOfDate()
	{
		return String.format("%04d-%02d-%02d", Year, Month, Day);
	}
	
	/**
	 * 날짜값 얻기
	 * @return 		HH:MM:SS 포맷의 시간 문자열
	 */

	public String getTextOfTime()
	{
		return String.format("%02d:%02d:%02d", Hour, Minute, Second);
	}

	/**
	 * 오늘 날짜 여부 판별
	 * 
	 * @return 		오늘 날짜 여부
	 */
	public boolean isToday()
	{
		return isSameDay(new CLDate());
	}

	/**
	 * 해당 날짜가 같은 년도인지 여부 판별 
	 * 
	 * @param date		비교할 날짜
	 * @return 		같은 년도 여부
	 */
	public boolean isSameYear(CLDate date)
	{
		if(date == null)
			return false;
		
		return Year == date.Year;
	}
	
	/**
	 * 해당 날짜가 같은 월인지 여부 판별 
	 * 
	 * @param date		비교할 날짜
	 * @return 		같은 월 여부
	 */
	public boolean isSameMonth(CLDate date)
	{
		if(date == null)
			return false;
		
		if(Year != date.Year)
			return false;
		
		return Month == date.Month;
	}
	
	/**
	 * 해당 날짜가 같은 일인지 여부 판별 
	 * 
	 * @param date		비교할 날짜
	 * @return 		같은 일 여부
	 */
	public boolean isSameDay(CLDate date)
	{
		if(date == null)
			return false;
		
		if(Year != date.Year)
			return false;
		
		if(Month != date.Month)
			return false;
		
		return Day == date.Day;
	}
	
	/**
	 * 해당 날짜가 같은 분인지 여부 판별 
	 * 
	 * @param date		비교할 날짜
	 * @return 		같은 분 여부
	 */
	public boolean isSameDateTimeMin(CLDate date)
	{
		if(date == null)
			return false;
		
		if(Year != date.Year)
			return false;
		
		if(Month != date.Month)
			return false;
		
		if(Day != date.Day)
			return false;
		
		if(Hour != date.Hour)
			return false;
		
		return Minute == date.Minute;
	}

	/**
	 * 해당 달력의 마지막 날짜 얻기
	 * 
	 * @return 		해당 달 마지막 날짜의 번호
	 */
	public int getLastDayOfMonth()
	{
		return mCal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 날짜 비교
	 * 
	 * @param date		비교할 날짜
	 * @return 		달력.compareTo
	 */
	public int compare(CLDate date)
	{
		if(date == null)	return 1;
		
		return mCal.getTime().compareTo(date.getDate().getTime());
	}
	
	
	//-------------------------------------------------------------------------------------------------------
	// 	날짜 변형하기
	//-------------------------------------------------------------------------------------------------------
	
	/**
	 * 날짜 변경(년)
	 *
	 * @param years		더해줄 년
	 */
	public void transferYears(int years)
	{
		mCal.add(Calendar.YEAR, years);
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}
	
	/**
	 * 날짜 변경(월)
	 *
	 * @param months	더해줄 월
	 */
	public void transferMonths(int months)
	{
		mCal.add(Calendar.MONTH, months);
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}
	
	/**
	 * 날짜 변경(일)
	 *
	 * @param days		더해줄 일
	 */
	public void transferDays(int days)
	{
		mCal.add(Calendar.DATE, days);
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}
	
	/**
	 * 날짜 변경(일,시간,분)
	 *
	 * @param days		더해줄 일
	 * @param hours		더해줄 시간
	 * @param mins		더해줄 분
	 */
	public void transferDays(int days, int hours, int mins)
	{
		mCal.add(Calendar.DATE, days);
		mCal.add(Calendar.HOUR_OF_DAY, hours);
		mCal.add(Calendar.MINUTE, mins);
		
		// 편의상 단위로 뺀다
		setDateComponent();
	}
	
	//-------------------------------------------------------------------------------------------------------
	// 	날짜 간 시간 차이 계산하기 (Date1 - Date2 로 계산된다.)
	//-------------------------------------------------------------------------------------------------------
	/**
	 * 현재 날짜와 비교하는 날짜의 최대 일 차이를 리턴한다.
	 *  
	 * @param date	비교 대상 날짜
	 * @return		현재 날짜와 대상 날짜간의 일차이 (ex: -1(어제), 0(오늘), 3(3일뒤))
	 */
	public int differenceDaysCount(CLDate date)
	{
		if(date == null)
			return 0;
		
		// Both dates are cut to midnight so the time of day cannot shift the result; yesterday
		// gives -1.
		CLDate date1 = new CLDate(date.Year, date.Month, date.Day);	// 비교 날짜
		CLDate date2 = new CLDate(this.Year, this.Month, this.Day);	// 현재 날짜
		
        Calendar cal1 = date1.getDate();
        Calendar cal2 = date2.getDate();
        
        // 두 시간 차이를 일 단위로 환산한다. (대상 날짜 - 현재 날짜)
        long calc1 = cal1.getTimeInMillis();
        long calc2 = cal2.getTimeInMillis();
        // Both are midnights, so the difference is rounded to whole days; a daylight-saving day of
        // 23 or 25 hours still counts as one.
        int difference = (int)Math.round((calc1 - calc2)/(1000.0*60*60*24));	// 일 단위
        return difference;
	}
	
	/**
	 * 다른 날짜와 비교하여 차이를 리턴한다.
	 *  
	 * @param date	비교 대상 날짜
	 * @return		날짜차이 (일)
	 */
	public int differenceDays(CLDate date)
	{
		if(date == null)
			return 0;
		
		Calendar cal1 = this.getDate();
		Calendar cal2 = date.getDate();
		long calc1 = cal1.getTimeInMillis();
		long calc2 = cal2.getTimeInMillis();
		int difference = (int)((calc1 - calc2)/(1000*60*60*24));	// 일 단위
		return difference;
	}
	
	/**
	 * 다른 날짜와 비교하여 차이를 리턴한다.
	 *  
	 * @param date	비교 대상 날짜
	 * @return		날짜 차이 (시간)
	 */
	public int differenceHours(CLDate date)
	{
		if(date == null)
			return 0;
		
		Calendar cal1 = this.getDate();
		Calendar cal2 = date.getDate();
		long calc1 = cal1.getTimeInMillis();
		long calc2 = cal2.getTimeInMillis();
		// The division is done in long and then narrowed to int; the seconds version overflows
		// past about 68 years.
		int difference = (int)((calc1 - calc2)/(1000*60*60));	// 시간 단위
		return difference;
	}
	
	/**
	 * 다른 날짜와 비교하여 차이를 리턴한다.
	 *  
	 * @param date	비교 대상 날짜
	 * @return		날짜 차이 (분)
	 */
	public int differenceMinutes(CLDate date)
	{
		if(date == null)
			return 0;
		
		Calendar cal1 = this.getDate();
		Calendar cal2 = date.getDate();
		long calc1 = cal1.getTimeInMillis();
		long calc2 = cal2.getTimeInMillis();
		int difference = (int)((calc1 - calc2)/(1000*60));	// 분 단위
		return difference;
	}

	/**
	 * 다른 날짜와 비교하여 차이를 리턴한다.
	 *  
	 * @param date	비교 대상 날짜
	 * @return		날짜차이 (초)
	 */
	public int differenceSeconds(CLDate date)
	{
		if(date == null)
			return 0;
		
		Calendar cal1 = this.getDate();
		Calendar cal2 = date.getDate();
		long calc1 = cal1.getTimeInMillis();
		long calc2 = cal2.getTimeInMillis();
		int difference = (int)((calc1 - calc2)/(1000));
		return difference;
	}
	
	/**
	 * 현재 시간과 비교하여 차이를 리턴한다.
	 *  
	 * @return		날짜차이 (일)
	 */
	public int differenceDaysToday()
	{
		return this.differenceDays(new CLDate());
	}
	
	/**
	 * 현재 시간과 비교하여 차이를 리턴한다.
	 *  
	 * @return		날짜차이 (시간)
	 */
	public int differenceHoursToday()
	{
		return this.differenceHours(new CLDate());
	}
	
	/**
	 * 현재 시간과 비교하여 차이를 리턴한다.
	 *  
	 * @return		날짜차이 (분)
	 */
	public int differenceMinutesToday()
	{
		return this.differenceMinutes(new CLDate());
	}
	
	/**
	 * 현재 시간과 비교하여 차이를 리턴한다.
	 *  
	 * @return		날짜차이 (초)
	 */
	public int differenceSecondsToday()
	{
		return this.differenceSeconds(new CLDate());
	}

	/**
	 * 나이 계산
	 * 
	 * @param years		비교할 나이
	 * @return 		비교할 나이 이상 여부
	 */
	public boolean isOverYears(int years)
	{
		if(years <= 0)
			return false;
		
		CLDate date = new CLDate();
		// A birth date now or in the future is never "over".
		if(compare(date) >= 0)
			return false;							// 생일이 지금보다 크거나 같은 경우
		
		int factor = date.Year - this.Year;

		if(factor > years)							// 년도 차이가 더 크다면
			return true;
		// In the boundary year the age counts only once this year's birthday is today or has
		// passed.
		if(factor == years)
			if(date.compare(new CLDate(date.Year, this.Month, this.Day)) >= 0)	// 생일이 올해 지났거나 오늘인 경우
				return true;
		
		return false;
	}
	
}
