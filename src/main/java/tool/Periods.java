/*
 * Keeps a set of date periods in a Vector of Period objects and provides set operations on them:
 * union, intersection, complement against the span from Date.getMinDate() to Date.getMaxDate(),
 * and a day count. put admits only non-null, non-empty periods. упорядочить sorts the stored
 * periods by begin date with an in-place quicksort, then folds together neighbours whose
 * Period.объединение is non-empty. объединение and пересечение both finish by calling упорядочить,
 * while дополнение and the index skipping in пересечение assume the periods are already in begin
 * order. The static test_ methods, started from main, build sets and print OK or the failure for
 * each case.
 */
package tool;

import java.util.Vector;

/**
* Множество периодов. Хранится в виде вектора объектов Period.
*/
public class Periods{
    /**
     * Stored Period objects; after упорядочить they are sorted by begin date and merged, and the
     * methods that walk them by index rely on that order where noted.
     */
    private Vector periods;

    public Periods(){
        periods=new Vector();
    }

    /**
    * Copy constructor
    */
    public Periods(Periods inPeriods){
        // Copies the references, not the Period objects, so both sets share the same periods; the
        // Vector is presized to the source count.
        periods=new Vector(inPeriods.periods.size());
        for(int i=0;i<inPeriods.periods.size();i++)
            periods.addElement(inPeriods.periods.elementAt(i));

    }

    /**
    * Two periods of sorted arrays are equals if and only if both arrays contains the same periods
    */
    public boolean equals(Periods inPeriods){
        // This overloads rather than overrides Object.equals, so it is chosen only when the
        // argument's static type is Periods. Periods are compared pairwise by position, so two
        // sets holding the same periods in a different order compare unequal; the tests build or
        // order both sides in begin order before comparing.
        if(this.periods.size()!=inPeriods.periods.size())return false;
        for(int i=0;i<this.periods.size();i++){
            if(!((Period)this.periods.elementAt(i)).equals((Period)inPeriods.periods.elementAt(i)))return false;
        }
        return true;
    }

    /**
    * Возвращает периоды в новом массиве
    */
    public Period[] getPeriods(){
        // The array is always new and sized to the current count, with length 0 for an empty set;
        // its elements are the same Period objects held here.
        Period[] массивДляЗаполнения=new Period[periods.size()];
        if(periods.size()>0){
            periods.copyInto(массивДляЗаполнения);
        }
        return массивДляЗаполнения;
    }

    /**
     * Runs the four self-tests in turn; each catches its own exception and prints it, so a failing
     * test does not stop the ones after it.
     */
    static public void main(String[] args){
        test_упорядочить();
        test_объединение();
        test_дополнение();
        test_пересечение();
    }

    /**
    * Добавляет период, если он не null и не пустой
    * @param inPeriod - добавляемый период
    */
    public void put(Period inPeriod){
        // Null and empty periods are dropped silently; nothing else is checked, so duplicates and
        // overlaps are kept until упорядочить merges them.
        if(inPeriod==null)
            return;
        else if(inPeriod.пустой())
            return;
        else
            periods.addElement(inPeriod);

    }

    /**
     * Hoare-style quicksort of the Vector between indexes lo0 and hi0 inclusive, keyed on each
     * period's begin date; the pivot is the begin of the middle element, e.g. indexes 0..4 pivot
     * on index 2.
     */
    private void QSort(int lo0, int hi0){

        int lo = lo0;
        int hi = hi0;

        // Ranges of zero or one element, including hi0 = -1 from an empty Vector, end the
        // recursion.
        if (hi0 > lo0) {
            Date mid = ((Period)periods.elementAt((lo0 + hi0) / 2)).getBegin();
            while (lo <= hi) {
            // The lo < hi0 and hi > lo0 bounds keep both scans inside the range; an element whose
            // begin equals the pivot stops both scans and is swapped, so equal keys still move the
            // indexes on.
            while ((lo < hi0) && (((Period)periods.elementAt(lo)).getBegin().before(mid))) {
            lo++;
            }
            while ((hi > lo0) && (((Period)periods.elementAt(hi)).getBegin().after(mid))) {
            hi--;
            }
            if (lo <= hi) {
            this.swap(lo, hi);
            lo++;
            hi--;
            }
            }
            // After the partition hi < lo and each side is sorted recursively; periods with the
            // same begin date may end up in any order.
            if (lo0 < hi) this.QSort(lo0, hi);
            if (lo < hi0) this.QSort(lo, hi0);
        }
    }

    /**
     * Sorts the whole Vector by begin date in place.
     */
    private void sort(){
        QSort(0,periods.size()-1);
    }

    private void swap(int i, int j) {
        Object T;
        T = periods.elementAt(i);
        periods.setElementAt(periods.elementAt(j),i);
        periods.setElementAt(T,j);
    }
    /**
     * Checks дополнение on an empty set, a set covering the whole range, and sets touching the
     * minimum end, the maximum end, both, or neither; it returns true in every case and reports
     * failures only by printing them.
     */
    static private boolean test_дополнение()   {
        try{
            //==== Пустой
            System.out.print("\r\nТестирование Periods.дополнение() ");
            System.out.print("\r\n1.- Пустое множество ");
            Period p1 = new Period(Date.getMinDate(),Date.getMaxDate());

            Periods ps1  = new Periods();
            Periods psr1 = new Periods();
            psr1.put(p1);
            // The complement of an empty set is one period from Date.getMinDate() to
            // Date.getMaxDate().
            ps1=ps1.дополнение();
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после дополнения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            System.out.print("\r\n2.- Полное множество ");
            p1 = new Period(Date.getMinDate(),Date.getMaxDate());
            ps1  = new Periods();
            psr1 = new Periods();
            ps1.put(p1);
            // A period starting at the minimum date leaves no leading gap, and the test expects no
            // tail after one ending at the maximum, giving an empty set.
            ps1=ps1.дополнение();
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после дополнения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            //=========== Оба невырожденные.
            System.out.print("\r\n3.- левое и правое ");
            ps1  = new Periods();
            p1 = new Period(Date.getMinDate(),new Date(31,5,2000));        // |+++++++
            Period p2 = new Period(new Date(12,1,2001),new Date(1,4,2001));               //           ++++
            Period p3 = new Period(new Date(31,1,2002),new Date(1,4,2003));               //            ++++++++
            Period p4 = new Period(new Date(1,1,2008),Date.getMaxDate());                 //                       |++++++++
            ps1.put(p1);
            ps1.put(p2);
            ps1.put(p3);
            ps1.put(p4);
            // дополнение assumes begin-ordered periods, so the input is ordered first.
            ps1.упорядочить();

            psr1 = new Periods();
            // Each gap runs from the day after one period's end to the day before the next begin,
            // e.g. end 31.5.2000 gives start 1.6.2000 and begin 12.1.2001 gives end 11.1.2001.
            p1 = new Period(new Date(1,6,2000),new Date(11,1,2001));   //         ++++++++
            p2 = new Period(new Date(2,4,2001),new Date(30,1,2002));   //                ++++++
            p3 = new Period(new Date(2,4,2003),new Date(31,12,2007));  //                       +++++++++++
            psr1.put(p1);
            psr1.put(p2);
            psr1.put(p3);

            ps1=ps1.дополнение();
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после дополнения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            //================ левое
            System.out.print("\r\n4.- левое");
            ps1  = new Periods();
            p1 = new Period(Date.getMinDate(),new Date(31,5,2000));   // |+++++++
            p2 = new Period(new Date(12,1,2001),new Date(1,4,2001));              //           ++++
            p3 = new Period(new Date(31,1,2002),new Date(1,4,2003));              //            ++++++++
            ps1.put(p1);
            ps1.put(p2);
            ps1.put(p3);
            ps1.упорядочить();

            psr1 = new Periods();
            p1 = new Period(new Date(1,6,2000),new Date(11,1,2001));   //         ++++++++
            p2 = new Period(new Date(2,4,2001),new Date(30,1,2002));   //                ++++++
            // With no period reaching the maximum date, the last gap runs to Date.getMaxDate().
            p3 = new Period(new Date(2,4,2003),Date.getMaxDate());                //                                 |
            psr1.put(p1);
            psr1.put(p2);
            psr1.put(p3);

            ps1=ps1.дополнение();
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после дополнения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            //==================== правое
            System.out.print("\r\n5.- правое ");
            ps1  = new Periods();
            p2 = new Period(new Date(12,1,2001),new Date(1,4,2001));  //           ++++
            p3 = new Period(new Date(31,1,2002),new Date(1,4,2003));  //            ++++++++
            p4 = new Period(new Date(1,1,2008),Date.getMaxDate());    //                       |++++++++
            ps1.put(p2);
            ps1.put(p3);
            ps1.put(p4);
            ps1.упорядочить();

            psr1 = new Periods();
            // With no period starting at the minimum date, the first gap starts at
            // Date.getMinDate().
            p1 = new Period(Date.getMinDate(),new Date(11,1,2001));    //   |++++++++
            p2 = new Period(new Date(2,4,2001),new Date(30,1,2002));   //                ++++++
            p3 = new Period(new Date(2,4,2003),new Date(31,12,2007));  //                       +++++++++++
            psr1.put(p1);
            psr1.put(p2);
            psr1.put(p3);
            ps1=ps1.дополнение();
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после дополнения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            //======== Простое
            System.out.print("\r\n6.- простое ");
            ps1  = new Periods();
            p1 = new Period(new Date(12,1,2001),new Date(1,4,2001));  //           ++++
            p2 = new Period(new Date(31,1,2002),new Date(1,4,2003));  //            ++++++++
            ps1.put(p1);
            ps1.put(p2);
            ps1.упорядочить();

            psr1 = new Periods();
            p1 = new Period(Date.getMinDate(),new Date(11,1,2001));    //  |++++++++
            p2 = new Period(new Date(2,4,2001),new Date(30,1,2002));   //                ++++++
            p3 = new Period(new Date(2,4,2003),Date.getMaxDate());    //                       |++++++
            psr1.put(p1);
            psr1.put(p2);
            psr1.put(p3);
            ps1=ps1.дополнение();
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после дополнения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");
        }
        catch(Exception ex){System.out.print("\r\n: "+ex);}
        return true;
    }

    /**
     * Checks объединение for two empty sets, one empty operand, and two interleaved sets whose
     * overlapping and touching periods must merge.
     */
    static private boolean test_объединение()   {
        try{
            //===== Пустые
            System.out.print("\r\nТестирование Periods.объединение() ");
            System.out.print("\r\n1.- Пустые множества ");
            Periods ps1 = new Periods();
            Periods ps2 = new Periods();
            Periods psr1 = new Periods();
            ps1=ps1.объединение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после объединения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            //==== Одно пустое
            System.out.print("\r\n2.- Одно пустое множество ");
            ps1 = new Periods();
            ps2 = new Periods();
            Period p1 = new Period(new Date(1,1,1999),new Date(31,5,2000));        // |+++++++
            Period p2 = new Period(new Date(12,1,2001),new Date(1,4,2001));               //           ++++
            Period p3 = new Period(new Date(31,1,2002),new Date(1,4,2003));               //            ++++++++
            Period p4 = new Period(new Date(1,1,2008),Date.getMaxDate());                 //                       |++++++++
            ps1.put(p1);
            ps1.put(p2);
            ps1.put(p3);
            ps1.put(p4);
            ps1.упорядочить();

            // psr1 refers to the same object as ps1 here, so the check compares the new result
            // against the ordered input.
            psr1 = ps1;
            ps1=ps1.объединение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после объединения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            //======= Обе непустые
            System.out.print("\r\n3.- Два нормальных ");
            ps1  = new Periods();
            p1 = new Period(new Date(1,1,1999),new Date(31,5,2000));        // |+++++++
            p2 = new Period(new Date(12,1,2001),new Date(1,4,2001));               //           ++++
            p3 = new Period(new Date(31,1,2002),new Date(1,4,2003));               //            ++++++++
            p4 = new Period(new Date(1,7,2008),Date.getMaxDate());              //                        |+++++++
            ps1.put(p1);
            ps1.put(p2);
            ps1.put(p3);
            ps1.put(p4);
            ps1.упорядочить();

            ps2  = new Periods();
            p1 = new Period(Date.getMinDate(),new Date(31,12,1998));   // ++++       |
            p2 = new Period(new Date(12,2,2001),new Date(5,5,2004));   //           +++++++
            p3 = new Period(new Date(31,1,2007),new Date(1,4,2007));   //                      +
            p4 = new Period(new Date(1,1,2008),new Date(1,7,2008));    //                       +++++++|
            ps2.put(p1);
            ps2.put(p2);
            ps2.put(p3);
            ps2.put(p4);
            ps2.упорядочить();

            psr1  = new Periods();
            // Touching periods merge: Min..31.12.1998 and 1.1.1999..31.5.2000 are expected as one
            // Min..31.5.2000, and 1.1.2008..1.7.2008 joins 1.7.2008..Max.
            p1 = new Period(Date.getMinDate(),new Date(31,5,2000));    //  |+++++++
            // 12.1.2001..1.4.2001, 12.2.2001..5.5.2004 and 31.1.2002..1.4.2003 overlap in a chain
            // and collapse into 12.1.2001..5.5.2004.
            p2 = new Period(new Date(12,1,2001),new Date(5,5,2004));   //           +++++++++++
            p3 = new Period(new Date(31,1,2007),new Date(1,4,2007));   //                    +
            p4 = new Period(new Date(1,1,2008),Date.getMaxDate());     //                              |+++++++
            psr1.put(p1);
            psr1.put(p2);
            psr1.put(p3);
            psr1.put(p4);
            psr1.упорядочить();
            ps1=ps1.объединение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после объединения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

        }
        catch(Exception ex){System.out.print("\r\n: "+ex);}
        return true;
    }

    /**
     * Checks пересечение for empty operands, single periods, disjoint periods, one period spanning
     * several, interleaved sets, and periods that share only one boundary day.
     */
    static private boolean test_пересечение()   {
        try{
            System.out.print("\r\nТестирование Periods.пересечение() ");
            System.out.print("\r\n1. ");
            Periods ps1 = new Periods();
            Periods ps2 = new Periods();
            Periods psr1  = new Periods();
            ps1=ps1.пересечение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после пересечения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");
            //====================================
            System.out.print("\r\n2. ");
            ps1  = new Periods();
            ps1.put(new Period(Date.getMinDate(),new Date(3,3,2000)));
            ps2  = new Periods();
            psr1 = new Periods();
            ps1=ps1.пересечение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после пересечения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");
            //===================== Один период
            System.out.print("\r\n3. ");
            ps1  = new Periods();
            ps1.put(new Period(Date.getMinDate(),new Date(3,3,2000)));
            ps2  = new Periods();
            ps2.put(new Period(new Date(3,2,2000),Date.getMaxDate()));
            psr1=new Periods();
            psr1.put(new Period(new Date(3,2,2000),new Date(3,3,2000)));
            ps1=ps1.пересечение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после пересечения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");
            //===================================== Два периода.
            System.out.print("\r\n4. ");
            ps1  = new Periods();
            ps1.put(new Period(Date.getMinDate(),new Date(3,3,2000)));
            ps1.put(new Period(new Date(4,4,2001),new Date(5,6,2001)));

            ps2  = new Periods();
            ps2.put(new Period(new Date(1,4,2001),new Date(3,4,2001)));
            ps2.put(new Period(new Date(5,5,2002),Date.getMaxDate()));

            psr1 = new Periods();
            // 4.4.2001..5.6.2001 and 1.4.2001..3.4.2001 miss each other by one day, so the
            // expected intersection is empty.
            ps1=ps1.пересечение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после пересечения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");

            //======================= Несколько периодов.
            System.out.print("\r\n5. ");
            ps1 = new Periods();
            ps1.put(new Period(new Date(4,4,1998),new Date(5,6,2001)));

            ps2 = new Periods();
            ps2.put(new Period(new Date(4,5,1998),new Date(1,6,1999)));
            ps2.put(new Period(new Date(7,7,2000),new Date(3,3,2001)));
            ps2.put(new Period(new Date(7,7,2001),new Date(3,3,2008)));

            psr1 = new Periods();
            // The single period 4.4.1998..5.6.2001 keeps the two periods of the other set that lie
            // inside it and misses the one starting 7.7.2001.
            psr1.put(new Period(new Date(4,5,1998),new Date(1,6,1999)));
            psr1.put(new Period(new Date(7,7,2000),new Date(3,3,2001)));

            ps1=ps1.пересечение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после пересечения "+ps1+". Должно быть "+psr1);
            System.out.print(" - OK");
            //=============================== Несколько периодов  - 2 пустых дополнительных
            System.out.print("\r\n6. ");
            ps1 = new Periods();
            ps1.put(new Period(new Date(4,4,1998),new Date(5,6,1998)));
            ps1.put(new Period(new Date(12,12,1998),new Date(5,10,1999)));
            ps1.put(new Period(new Date(12,10,1999),new Date(12,12,1999)));
            ps1.put(new Period(new Date(1,1,2000),Date.getMaxDate()));

            ps2 = new Periods();
            ps2.put(new Period(new Date(5,5,1998),new Date(15,12,1998)));
            ps2.put(new Period(new Date(7,7,1999),Date.getMaxDate()));

            psr1 = new Periods();
            // The other set's period 7.7.1999..Max overlaps three periods of this set, so one
            // period of the other set can yield several results.
            psr1.put(new Period(new Date(5,5,1998),new Date(5,6,1998)));
            psr1.put(new Period(new Date(12,12,1998),new Date(15,12,1998)));
            psr1.put(new Period(new Date(7,7,1999),new Date(5,10,1999)));
            psr1.put(new Period(new Date(12,10,1999),new Date(12,12,1999)));
            psr1.put(new Period(new Date(1,1,2000),Date.getMaxDate()));

            ps1=ps1.пересечение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после пересечения "+ps1+"\r\n. Должно быть "+psr1);
            //==========================================
            System.out.print(" - OK");
            System.out.print("\r\n7. ");
            // Разные периоды с одной общей границей
            ps1 = new Periods();
            ps1.put(new Period(Date.getMinDate(),new Date(5,6,1998)));
            ps1.put(new Period(new Date(1,1,2000),Date.getMaxDate()));

            ps2 = new Periods();
            ps2.put(new Period(Date.getMinDate(),new Date(1,1,2000)));
            ps2.put(new Period(new Date(1,1,2010),Date.getMaxDate()));

            psr1 = new Periods();
            psr1.put(new Period(Date.getMinDate(),new Date(5,6,1998)));
            // A shared boundary day gives the one-day period 1.1.2000..1.1.2000.
            psr1.put(new Period(new Date(1,1,2000),new Date(1,1,2000)));
            psr1.put(new Period(new Date(1,1,2010),Date.getMaxDate()));
            ps1=ps1.пересечение(ps2);
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после пересечения "+ps1+".\r\n Должно быть "+psr1);
            System.out.print(" - OK");
        }
        catch(Exception ex){System.out.print("\r\n: "+ex);}
        return true;
    }

    /**
     * Puts nine periods in mixed order, one made with the no-argument constructor, and expects
     * four: touching 1.1.1999..5.5.2000 and 6.5.2000..31.5.2000, periods sharing 23.2.2001, the
     * contained 1.1.2003..1.4.2003 inside 31.1.2002..1.4.2003, and overlapping 1.1.2008..1.4.2010
     * with 1.5.2009..Max.
     */
    static private boolean test_упорядочить()   {
        try{
            System.out.print("\r\nТестирование Periods.упорядочить() - ");
            Periods ps1  = new Periods();
            Periods psr1  = new Periods();
            // The expected result has no period standing for this one.
            Period p1 =new Period();
            Period p3 =new Period(new Date(1,1,1999),new Date(5,5,2000));
            Period p4 = new Period(new Date(6,5,2000),new Date(31,5,2000));
            Period p5 = new Period(new Date(12,1,2001),new Date(23,2,2001));
            Period p6 = new Period(new Date(23,2,2001),new Date(1,4,2001));
            Period p7 = new Period(new Date(31,1,2002),new Date(1,4,2003));
            Period p8 = new Period(new Date(1,1,2003),new Date(1,4,2003));
            Period p9 = new Period(new Date(1,1,2008),new Date(1,4,2010));
            Period p2 = new Period(new Date(1,5,2009),Date.getMaxDate());

            Period pr1 = new Period(new Date(1,1,1999),new Date(31,5,2000));
            Period pr2 = new Period(new Date(12,1,2001),new Date(1,4,2001));
            Period pr3 = new Period(new Date(31,1,2002),new Date(1,4,2003));
            Period pr4 = new Period(new Date(1,1,2008),Date.getMaxDate());
            ps1.put(p1);
            ps1.put(p7);
            ps1.put(p9);
            ps1.put(p5);
            ps1.put(p3);
            ps1.put(p2);
            ps1.put(p4);
            ps1.put(p6);
            ps1.put(p8);

            psr1.put(pr1);
            psr1.put(pr2);
            psr1.put(pr3);
            psr1.put(pr4);
            ps1.упорядочить();
            if(!ps1.equals(psr1)) throw new Exception("\r\n неверное множество после упорядочивания "+ps1+". Должно быть "+psr1);
            System.out.print("OK");
        }
        catch(Exception ex){System.out.print(": "+ex);}
        return true;
    }

    @Override
    public String toString(){
        // Joins the periods' own toString output with commas in stored order; an empty set gives
        // an empty string.
        String s = "";
        for(int i=0;i<periods.size();i++){
            if(i!=0)
                s=s+",";
            s=s+periods.elementAt(i);
        }
        return s;
    }

    /**
     * Returns the gaps between the stored periods within Date.getMinDate()..Date.getMaxDate() as a
     * new set, leaving this one unchanged. The periods must be sorted by begin date without
     * overlaps, as упорядочить leaves them, because each gap ends the day before the next begin
     * and starts the day after the previous end.
     */
    public Periods дополнение() throws Exception  {
        try{
            Periods newPeriods = new Periods();
            // Start of the pending gap; after each period it moves to the day after that period's
            // end.
            Date newPeriodBegin = Date.getMinDate();
            for(int i=0;i<periods.size();i++){
                Period iPeriod=(Period)periods.elementAt(i);
                Date newPeriodEnd = iPeriod.getBegin();
                // A period starting at the minimum date has no gap before it; otherwise the gap
                // ends one day before its begin, e.g. begin 12.1.2001 with a pending start of Min
                // gives Min..11.1.2001.
                if(!newPeriodEnd.equals(Date.getMinDate())){
                    newPeriodEnd=newPeriodEnd.addDay(-1);
                    newPeriods.put(new Period(newPeriodBegin,newPeriodEnd));
                }
                newPeriodBegin=iPeriod.getEnd().addDay(1);
            }
            // The tail from the day after the last end to the maximum date is added unless that
            // day lies after Date.getMaxDate().
            if(!newPeriodBegin.after(Date.getMaxDate()))
                newPeriods.put(new Period(newPeriodBegin,Date.getMaxDate()));
            return newPeriods;
        }
        catch(Exception ex){
            // Any failure is rethrown as a new Exception whose message puts the method name before
            // the cause's text; the original exception is not attached as its cause.
            throw new Exception("\r\nPeriods.дополнение:"+ex);
        }
    }

    /**
     * Sums Period.countDays over the stored periods; a day held by several stored periods is
     * counted once for each, and an empty set gives 0.
     */
    public int количествоДней(){
        int days=0;
        for(int i=0;i<periods.size();i++)
            days=days+((Period)periods.elementAt(i)).countDays();
        return days;
    }

    /**
     * Builds a new set from both operands' periods and orders it, which sorts and merges them;
     * neither operand is changed and a null argument counts as empty. Periods that need no merging
     * are the operands' own Period objects.
     */
    public Periods объединение(Periods inPeriods) throws Exception {
        try{
            if(inPeriods==null)inPeriods = new Periods();
            Periods newPeriods = new Periods();
            for(int i=0;i<periods.size();i++)
                newPeriods.put((Period)periods.elementAt(i));
            for(int i=0;i<inPeriods.periods.size();i++){
                newPeriods.put((Period)inPeriods.periods.elementAt(i));
            }
            newPeriods.упорядочить();
            return newPeriods;
        }
        catch(Exception ex){
            throw new Exception("\r\nPeriods.объединение:"+ex);
        }
    }

    /**
     * Intersects this set with inPeriods pair by pair and orders the result; a null argument
     * counts as empty. Both sets must be sorted by begin date, since the early break and the
     * moving start index rely on it.
     */
    public Periods пересечение(Periods inPeriods) throws Exception {
        try{
            int началоЦикла = 0;
            if(inPeriods==null)inPeriods = new Periods();
            Periods newPeriods = new Periods();
            for(int i=0;i<periods.size();i++){
                Period iPeriod=(Period)periods.elementAt(i);
                // The inner scan starts at the last index of inPeriods that gave a non-empty
                // intersection for an earlier period of this set, skipping the periods before it.
                for(int k=началоЦикла;k<inPeriods.periods.size();k++){
                    Period kPeriod=(Period)inPeriods.periods.elementAt(k);
                    // Once a period of inPeriods begins after iPeriod ends, later ones begin later
                    // still in a sorted set, so the scan stops; in the seventh test case,
                    // Min..5.6.1998 stops at 1.1.2010..Max.
                    if(iPeriod.getEnd().before(kPeriod.getBegin()))
                        break;
                    Period newPeriod = kPeriod.пересечение(iPeriod);
                    if(!newPeriod.пустой()){
                        // Keeping k rather than k+1 lets the next period of this set meet the same
                        // period of inPeriods again, as when 1.1.2000..Max meets Min..1.1.2000
                        // after Min..5.6.1998 used it.
                        началоЦикла=k;
                        newPeriods.put(newPeriod);
                    }
                }
            }
            // Sorts and merges the pieces, so touching results from different pairs become one
            // period.
            newPeriods.упорядочить();
            return newPeriods;
        }
        catch(Exception ex){
            throw new Exception("\r\nPeriods.пересечение:"+ex);
        }
    }

    /**
     * Intersects every pair of periods from both sets, leaving put to drop the empty results, then
     * orders the pieces; unlike пересечение, it needs neither operand sorted.
     */
    private Periods пересечение_долгое(Periods inPeriods) throws Exception {
        try{
            if(inPeriods==null)inPeriods = new Periods();
            Periods newPeriods = new Periods();
            for(int i=0;i<periods.size();i++){
                Period iPeriod=(Period)periods.elementAt(i);
                for(int k=0;k<inPeriods.periods.size();k++){
                    Period kPeriod=(Period)inPeriods.periods.elementAt(k);
                    Period newPeriod = kPeriod.пересечение(iPeriod);
                    newPeriods.put(newPeriod);
                }
            }
            newPeriods.упорядочить();
            return newPeriods;
        }
        catch(Exception ex){
            throw new Exception("\r\nPeriods.пересечение:"+ex);
        }
    }

    /**
     * Sorts the periods by begin date and folds each into a running period, replacing the Vector
     * with the merged list; a set of fewer than two periods is returned unchanged.
     */
    public void упорядочить() throws Exception{
        try{
            if(periods.size()<2)return;
            sort();
            Vector newPeriods = new Vector(periods.size());
            // The running period starts as a no-argument Period, so the first stored period is
            // combined with it before any real period is running.
            Period lastPeriod = new Period();
            for(int i=0;i<periods.size();i++){
                // A non-empty union extends the running period; an empty one means the next period
                // cannot join it, so the running period is closed and the next one takes its
                // place. The tests expect touching periods such as 1.1.1999..5.5.2000 and
                // 6.5.2000..31.5.2000 to join into 1.1.1999..31.5.2000.
                Period unionPeriod = lastPeriod.объединение((Period)periods.elementAt(i));
                if(unionPeriod.пустой()){
                    newPeriods.addElement(lastPeriod);
                    lastPeriod=(Period)periods.elementAt(i);
                }
                else{
                    lastPeriod = unionPeriod;
                }
            }
            // The last running period is never closed inside the loop, so it is added here.
            newPeriods.addElement(lastPeriod);
            // The Vector is replaced only after the loop finishes, so an exception during the
            // merge leaves the sorted but unmerged Vector in place.
            periods=newPeriods;
        }
        catch(Exception ex){
            throw new Exception("\r\nPeriods.упорядочить:"+ex);
        }
    }
}
