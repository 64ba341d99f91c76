/*
 * Static string formatting for the stopwatch. Elapsed milliseconds become zero-padded HH:MM:SS or
 * HH:MM:SS:mmm, and dates become month-day with an optional year. Hours are never wrapped, so a
 * long duration simply produces more hour digits.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TimeFormat{

	private static int[] daysInMonth = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
	
    /**
     * Calendar.MONTH is zero-based, hence the +1. With withYear true this gives "MM-DD-YYYY",
     * otherwise "MM-DD".
     */
    private static String formatCalendar( Calendar c, boolean withYear ){
        
    	int year = c.get( Calendar.YEAR );
    	int month = c.get( Calendar.MONTH ) + 1;
    	int day = c.get( Calendar.DAY_OF_MONTH );
    	
    	String sMonth = month < 10 ? "0" + month : "" + month;
    	String sDay = day < 10 ? "0" + day : "" + day;
    	
        return withYear 
        	? sMonth + "-" + sDay + "-" + year
            : sMonth + "-" + sDay ;
    }
    
    /**
     * Example: 3723456 ms gives h=1, m=62%60=2, s=3723%60=3 and ms=456, so "01:02:03:456".
     */
    public static String formatTimestamp( long millis ){
        int msPart = (int) ( millis % 1000L );
        int sPart = (int) (( millis / 1000L ) % 60L );
        int mPart = (int) (( millis / 60000L ) % 60L );
        int hPart = (int) (( millis / 3600000L ));
        
        return padNumber( hPart, 2 ) + ":" + padNumber( mPart, 2 ) + ":" + padNumber( sPart, 2 ) + ":" + padNumber( msPart, 3 );
    }
    
    /**
     * Same split as formatTimestamp without the millisecond field: 3723456 gives "01:02:03".
     */
    public static String formatClock( long millis ){
        int sPart = (int) (( millis / 1000L ) % 60L );
        int mPart = (int) (( millis / 60000L ) % 60L );
        int hPart = (int) (( millis / 3600000L ));
        
        return padNumber( hPart, 2 ) + ":" + padNumber( mPart, 2 ) + ":" + padNumber( sPart, 2 ) ;
    }
    	
    /**
     * Pads by taking zeros from a six-character string, so length must not exceed what that
     * allows. padNumber(7,3) is "007", and a longer number such as 1234 with length 3 comes back
     * unchanged.
     */
    private static String padNumber(int no, int length){
    	
    	String s = no + "";
    	if ( s.length() < length )
    		s = "000000".substring(0, length - s.length()) + s;
    	
    	return s;
    }
    
    public static String formatDate( Date date, boolean withYear ){
            // Calendar.getInstance uses the device's default time zone, so the date depends on
            // local settings.
            Calendar c = Calendar.getInstance();
            c.setTime( date );
            return formatCalendar( c, withYear );
    }


}
