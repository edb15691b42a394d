/*
 * A JAXB registry: each factory method returns a new, empty instance of one of this package's four
 * bound types.
 */
package types.shema.ufr;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public PlaceAddress createPlaceAddress() {
        return new PlaceAddress();
    }

    public ДокументТип2 createДокументТип2() {
        return new ДокументТип2();
    }

    public ФИО createФИО() {
        return new ФИО();
    }

    public ДокументТип createДокументТип() {
        return new ДокументТип();
    }

}
