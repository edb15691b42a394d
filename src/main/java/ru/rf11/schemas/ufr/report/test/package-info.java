/**
 * Maps this package's JAXB classes to the test report namespace, qualifying local elements by
 * default.
 */
@XmlSchema(namespace = "http://rf11.ru/schemas/ufr/report/test", elementFormDefault = XmlNsForm.QUALIFIED)
package ru.rf11.schemas.ufr.report.test;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
