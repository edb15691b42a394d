/*
 * JAXB-bound bean for a place address: JAXB reads and writes its eleven fields as XML child
 * elements, in the order set by the type annotation. The getters and setters pass values through
 * with no checks or conversion.
 */
package types.shema.ufr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the protected fields directly, so the accessors below play no part
 * in marshalling. The propOrder list must name every bound field by its Java name, or creating the
 * JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "МестоАдрес", propOrder = {
    "регион",
    "район",
    "октмо",
    "населПункт",
    "улица",
    "улицаТип",
    "дом",
    "домТип",
    "квартира",
    "комната",
    "адресВСтроке"
})
public class PlaceAddress {

    // required = true only marks the element as mandatory in a schema generated from this class;
    // unmarshalling without schema validation leaves a missing element as null.
    @XmlElement(name = "Регион", required = true)
    protected String регион;
    @XmlElement(name = "Район", required = true)
    protected String район;
    @XmlElement(name = "ОКТМО", required = true)
    protected String октмо;
    @XmlElement(name = "НаселПункт", required = true)
    protected String населПункт;
    @XmlElement(name = "Улица", required = true)
    protected String улица;
    @XmlElement(name = "УлицаТип", required = true)
    protected String улицаТип;
    @XmlElement(name = "Дом", required = true)
    protected String дом;
    @XmlElement(name = "ДомТип", required = true)
    protected String домТип;
    @XmlElement(name = "Квартира", required = true)
    protected String квартира;
    @XmlElement(name = "Комната", required = true)
    protected String комната;
    // Typed Object rather than String, so JAXB treats it as xs:anyType: marshalling a String value
    // writes an xsi:type attribute.
    @XmlElement(name = "АдресВСтроке", required = true)
    protected Object адресВСтроке;

    public String getРегион() {
        return регион;
    }

    public void setРегион(String value) {
        регион = value;
    }

    public String getРайон() {
        return район;
    }

    public void setРайон(String value) {
        район = value;
    }

    public String getОКТМО() {
        return октмо;
    }

    public void setОКТМО(String value) {
        октмо = value;
    }

    public String getНаселПункт() {
        return населПункт;
    }

    public void setНаселПункт(String value) {
        населПункт = value;
    }

    public String getУлица() {
        return улица;
    }

    public void setУлица(String value) {
        улица = value;
    }

    public String getУлицаТип() {
        return улицаТип;
    }

    public void setУлицаТип(String value) {
        улицаТип = value;
    }

    public String getДом() {
        return дом;
    }

    public void setДом(String value) {
        дом = value;
    }

    public String getДомТип() {
        return домТип;
    }

    public void setДомТип(String value) {
        домТип = value;
    }

    public String getКвартира() {
        return квартира;
    }

    public void setКвартира(String value) {
        квартира = value;
    }

    public String getКомната() {
        return комната;
    }

    public void setКомната(String value) {
        комната = value;
    }

    // The value's runtime type depends on how it was set or unmarshalled, so callers should check
    // it before casting.
    public Object getАдресВСтроке() {
        return адресВСтроке;
    }

    public void setАдресВСтроке(Object value) {
        адресВСтроке = value;
    }

}
