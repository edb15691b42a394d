package App;

import java.math.BigDecimal;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {
	StringBuffer  Info=new StringBuffer("");
	protected boolean     inf=false;
	public Date     date_modify;
	public BigDecimal     space;
	public int     present;
	public int     All_facility =0;
	public int     All_facility_chlen =0;
	public Vector Residents;

	{
		present =0 ;
		Residents=new Vector();
	}

	private void расчетЛьгот(Calculation Услуга) throws Exception {

	 try		{
		Lgoty.Lgota ТаблицаЛьгот           ;
		Lgoty.Row ЛьготаНаУслугу      ;

		ТаблицаЛьгот=App_2.app.Льготы.getLgota( date_modify);
		Услуга.Льготники=new Vector();
		Resident Индивид     ;
		for(int i=0; i<Residents.size(); i++)
		{
            Индивид=(Resident)Residents.elementAt(i);
			Индивид.ПолучаетНаСебя=0;
			if(Индивид.addr_category!=1)
			{
              ЛьготаНаУслугу    =(Lgoty.Row) ТаблицаЛьгот.Table.get( Услуга.addr_d_service+"/"+Индивид.addr_category);
				if(ЛьготаНаУслугу!=null&&((ЛьготаНаУслугу.nakogo==1)||((ЛьготаНаУслугу.nakogo==0)&&(Индивид.in_family==0))))
				  {
					Индивид.ПолучаетНаСебя=1;
	                LgotnikSumm Льготник     ;

					Льготник = new LgotnikSumm(Индивид ,  ЛьготаНаУслугу   );
					Льготник=расчетЛьготПолучитьСумму(Льготник    , Услуга);
					Услуга.Льготники.addElement(Льготник);
				 }
				}
		}

	   if(Услуга.Льготники.size()<present)
	   {
		for(int i=0; i<Residents.size(); i++)
		{
            Индивид=(Resident)Residents.elementAt(i);
			if(Индивид.addr_category!=1)
			{
			 ЛьготаНаУслугу=(Lgoty.Row) ТаблицаЛьгот.Table.get( Услуга.addr_d_service+"/"+Индивид.addr_category);
			 if(ЛьготаНаУслугу!=null&&((ЛьготаНаУслугу.nakogo==0)&&(Индивид.in_family==1)))
			   {
                     LgotnikSumm Льготник     ;
                     Льготник= new LgotnikSumm(Индивид,  ЛьготаНаУслугу  );
					Льготник=расчетЛьготПолучитьСумму(Льготник,Услуга);
					Услуга.Льготники.addElement(Льготник);
					break;
   			      }
      	   	 }
      	   }
	   }
	   BigDecimal СуммаЛьготы =Ноль;
	   LgotnikSumm Льготник     ;
   	for(int i=0; i<Услуга.Льготники.size(); i++)
	{
		Льготник=(LgotnikSumm)Услуга.Льготники. elementAt(i);
        ЛьготаНаУслугу=(Lgoty.Row) ТаблицаЛьгот.Table.
        	get( Услуга.addr_d_service+"/"+Льготник.resident.addr_category);
		if((ЛьготаНаУслугу!=null)&&(Льготник.Льгота!=null)&&(Льготник.Льгота.type_msp==0))
		{
			СуммаЛьготы=СуммаЛьготы.add(Льготник.sum);
		}
	  }
	  Услуга.facility = СуммаЛьготы ;
	   if(Услуга.Льготники.size()> All_facility )
	   {
		  All_facility = Услуга.Льготники.size();
		}
	  for(int i=0; i<Услуга.Льготники.size(); i++)
	  {
		  Льготник=(LgotnikSumm)Услуга.Льготники. elementAt(i);
		  Льготник.edtarif = Услуга.tarif ;
		  Льготник.ednormativ = Услуга.normativ ;
		  if ( Услуга.edin_izm.equals("чел/мес."))
		      Льготник.edizm = "01" ;
		  else
		  if ( Услуга.edin_izm.equals("куб.м."))
		      Льготник.edizm = "02" ;
		  else
		  if ( Услуга.edin_izm.equals("кв.м."))
		      Льготник.edizm = "03" ;
		  else
		  if ( Услуга.edin_izm.equals("Гкл."))
		      Льготник.edizm = "04" ;
		  else
		  if ( Услуга.edin_izm.equals("Квт*ч"))
		      Льготник.edizm = "05" ;
		  else
		  if ( Услуга.edin_izm.equals("Кварт"))
		      Льготник.edizm = "06" ;
		  else
		  if ( Услуга.edin_izm.equals("Дж."))
		      Льготник.edizm = "07" ;
		  else
		  if ( Услуга.edin_izm.equals("кг."))
		      Льготник.edizm = "08" ;
		  else
		  	  Льготник.edizm = "" ;
      	}
		// Расчитаем кол-во проживающих на услуге
      	int count_chlen = 0 ;
      	for(int i=0; i<Услуга.Льготники.size(); i++)
      	{
	  		Льготник=(LgotnikSumm)Услуга.Льготники. elementAt(i);
	  		count_chlen+= Льготник.sostav;
      	}
      	if (All_facility_chlen < count_chlen)
      		All_facility_chlen=count_chlen;
      	 }
		catch(Exception ex)
		{
	     throw new Exception("\r\nрасчетЛьгот() : " + ex.getMessage());
	    }

	}
	private void расчетЛьгот_подготовить_для_соца(Calculation Услуга) throws Exception
	{
      BigDecimal TmpVal=    Услуга.tarif.multiply (Услуга.normativ.multiply(Услуга.normativ_exp)).setScale(2, BigDecimal.ROUND_HALF_UP);
      Услуга.sum_sn=TmpVal;
      if(TmpVal.abs().
      compareTo(Услуга.charged.abs())>0
      ) Услуга.sum_sn =Услуга.charged;
	  if(inf) Info.append("\r\nДЛЯ ЛЬГОТ: Р(инд.потребл.в пред. нормы) = Тариф*Норматив*Кол-во = "+Услуга.tarif+" * "+Услуга.normativ+" * "+Услуга.normativ_exp+" = " +TmpVal+" => " +Услуга.sum_sn);

	  if(Услуга.space_home.compareTo(Ноль)!=0) TmpVal=    Услуга.tarif.multiply (Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);
      Услуга.sum_sn_odn=TmpVal;
      if(TmpVal.compareTo(Услуга.charged_odn)>0) Услуга.sum_sn_odn =Услуга.charged_odn;
	  if(inf) Info.append(", Р(одн. в пред. нормы) =  Тариф*Норматив(одн)*ПЛ_моп*Площадь/ПЛ_дома_общая = "+Услуга.tarif+" * "+Услуга.normativ_odn+" * "+Услуга.s_mop+" * "+space+" / "+Услуга.space_home+" = " +TmpVal+" => " +Услуга.sum_sn_odn);
	  if(inf) Info.append(", Р (в пред. нормы)  = "+Услуга.sum_sn+" + " +Услуга.sum_sn_odn+" = " + Услуга.sum_sn.add(Услуга.sum_sn_odn));
   	  Услуга.sum_sn= Услуга.sum_sn.add(Услуга.sum_sn_odn);
   	  Услуга.sum_snFZ = Услуга.sum_sn;
   	  Услуга.charged_lgot =Услуга.charged.add(Услуга.charged_odn);
	}
}
