/*
 * A user profile record whose setAge derives the age from a month/day/year birthday string; photo
 * is transient, so Java serialization skips it.
 */
package cl.talvatra.metroapp.model;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class User {

	public int    id;
	public String fb_id;
	public String name;
	public String email;
	public String birthday;
	public int    gender;
	public int    carro;
	public int    age;
	public String linea;
	public String enter_time;
	public String out_time;
	
	public String picURL;
	public transient Bitmap photo;
	
	public boolean onboard;
	
	public static final int MALE = 0;
	public static final int FEMALE = 1;
	
	public void setAge(){	
		String[] dayMonthYear;
		// birthday must be non-null; an empty string leaves age unchanged.
		if( !birthday.equals("") ){
			// formato mes/dia/año
			dayMonthYear = birthday.split("/");
			int bithMonth;
			int birthYear;
			int birthday;
			// Missing parts or non-numeric text end in a caught exception, which leaves age as it
			// was.
			try{
				birthYear = Integer.valueOf( dayMonthYear[2] );
				// los meses de Calendar parten en 0
				bithMonth = Integer.valueOf( dayMonthYear[0] ) - 1;
				birthday  = Integer.valueOf( dayMonthYear[1] );
				Calendar dateOfBirth = new GregorianCalendar(birthYear, bithMonth, birthday);
				Calendar today = Calendar.getInstance();
				// Adding the year difference to the birth date gives this year's birthday. If
				// today is still before it, one year is taken off, so a birthday that falls
				// tomorrow still counts the lower age.
				int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
				dateOfBirth.add(Calendar.YEAR, age);
				if (today.before(dateOfBirth)) {
				    age--;
				}	
				this.age = age;
			}
			catch(ArrayIndexOutOfBoundsException e){ e.getMessage(); }
			catch(Exception e){ e.getMessage(); }
		}
	}
	
	public void setPhoto()
	{
	}
}
