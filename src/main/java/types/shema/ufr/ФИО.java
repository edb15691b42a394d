/*
 * Maps a person's name, birth data, citizenship, contact details and sex onto the XML type ФИО.
 * JAXB reads the fields directly and writes the nine elements in the order fixed by propOrder.
 * Values are set only through setters before marshalling.
 */
package types.shema.ufr;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Each propOrder entry must equal a field name exactly, including the Cyrillic letters. A mismatch
 * makes JAXBContext creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИО", propOrder = {
    "фамилия",
    "имя",
    "отчество",
    "датаРождения",
    "местоРождения",
    "гражданство",
    "имейл",
    "пол",
    "телефон"
})
public class ФИО {

    @XmlElement(name = "Фамилия", required = true)
    protected String фамилия;
    @XmlElement(name = "Имя", required = true)
    protected String имя;
    @XmlElement(name = "Отчество", required = true)
    protected String отчество;
    // Written as xs:date, so only year, month, day and any defined timezone reach the XML.
    @XmlElement(name = "ДатаРождения", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar датаРождения;
    @XmlElement(name = "МестоРождения", required = true)
    protected String местоРождения;
    @XmlElement(name = "Гражданство", required = true)
    protected String гражданство;
    @XmlElement(name = "Имейл", required = true)
    protected String имейл;
    // Sex is an unbounded integer in the XML, so the caller supplies the numeric code as a
    // BigInteger.
    @XmlElement(name = "Пол", required = true)
    protected BigInteger пол;
    @XmlElement(name = "Телефон", required = true)
    protected String телефон;

    public void setФамилия(String value) {
        фамилия = value;
    }

    public void setИмя(String value) {
        имя = value;
    }

    public void setОтчество(String value) {
        отчество = value;
    }

    public void setДатаРождения(XMLGregorianCalendar value) {
        датаРождения = value;
    }

    public void setМестоРождения(String value) {
        местоРождения = value;
    }

    public void setГражданство(String value) {
        гражданство = value;
    }

    public void setИмейл(String value) {
        имейл = value;
    }

    public void setПол(BigInteger value) {
        пол = value;
    }

    public void setТелефон(String value) {
        телефон = value;
    }

}
