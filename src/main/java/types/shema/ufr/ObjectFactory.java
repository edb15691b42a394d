package types.shema.ufr;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public PlaceAddress createМестоАдрес() {
        return new PlaceAddress();
    }

    public DocumentTypeSecond createДокументТип2() {
        return new DocumentTypeSecond();
    }

    public Fio createФИО() {
        return new Fio();
    }

    public DocumentType createДокументТип() {
        return new DocumentType();
    }

}
