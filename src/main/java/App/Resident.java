/*
 * Holds one resident's record in package-visible fields, some defaulting to zero, and renders it
 * as text on a fresh line with the residence period in parentheses.
 */
package App;

import java.math.BigDecimal;

import tool.Date;

public class Resident implements Dialog
{

	int addr_resident;
    String f;
    String i;
    String o;

	Date birthday;

	int addr_category=0;

	int addr_d_relatives;

	Date date_not_present_begin;
	Date	date_not_present;
	Date date_not_present_end;

	int in_family=0;

	Date residents_begin;
	Date residents_end;

	Date lgota_end;
	String doc_attributs;
	String addr_demgroup;

	String nusv;

    int addr_mesto_raboty;
    String note;
    int ПолучаетНаСебя = 0;

    int not_present = 0;
    BigDecimal k_present = Ноль;

   public final String toString()
   {
    // The leading CRLF puts each resident on its own line when several are concatenated; an unset
    // date prints as "null".
    return "\r\n"+f + " " + i + " " + o + "(" + residents_begin + "-" + residents_end + ")";
   }


}
