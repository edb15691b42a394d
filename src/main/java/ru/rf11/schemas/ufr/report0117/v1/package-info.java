/**
 * Maps this package's JAXB classes to the report0117 v1.0 namespace; its trailing slash must match
 * documents exactly.
 */
@XmlSchema(namespace = "http://rf11.ru/schemas/ufr/report0117/v1.0/", elementFormDefault = XmlNsForm.QUALIFIED)
package ru.rf11.schemas.ufr.report0117.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
