/*
 * Declares the XML type ДокументТип2 with no fields, so an instance marshals as an empty element.
 */
package types.shema.ufr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ДокументТип2")
public class ДокументТип2 {

}
