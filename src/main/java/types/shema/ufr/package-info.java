/**
 * Places all elements of this package, nested ones included, in the ufr.shema.types namespace.
 */
@XmlSchema(namespace = "ufr.shema.types", elementFormDefault = XmlNsForm.QUALIFIED)
package types.shema.ufr;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
