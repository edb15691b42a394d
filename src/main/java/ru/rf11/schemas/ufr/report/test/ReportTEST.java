package ru.rf11.schemas.ufr.report.test;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import types.shema.ufr.ДокументТип;
import types.shema.ufr.ФИО;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="Собственники"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "собственники"
})
@XmlRootElement(name = "report_TEST")
public class ReportTEST {

    // The name must match the XML element exactly, Cyrillic letters included. With field access
    // JAXB reads this field directly, so a null value is simply left out on marshalling. The
    // required flag only shapes the generated schema and is not enforced without schema
    // validation.
    @XmlElement(name = "Собственники", required = true)
    protected ReportTEST.Owners собственники;

    /**
     * Gets the value of the собственники property.
     * 
     * @return
     *     possible object is
     *     {@link ReportTEST.Owners }
     *     
     */
    public ReportTEST.Owners getСобственники() {
        // May return null, for example after unmarshalling a document that has no Собственники
        // element.
        return собственники;
    }

    /**
     * Sets the value of the собственники property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportTEST.Owners }
     *     
     */
    public void setСобственники(ReportTEST.Owners value) {
        this.собственники = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="Собственник"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "собственник"
    })
    public static class Owners {

        // JAXB fills and reads this field directly without calling the getter. An Owners whose
        // list was never touched therefore marshals with no Собственник elements, even though the
        // element is marked required.
        @XmlElement(name = "Собственник", required = true)
        protected List<ReportTEST.Owners.Owner> собственник;

        /**
         * Gets the value of the собственник property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the собственник property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getСобственник().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ReportTEST.Owners.Owner }
         * 
         * 
         */
        public List<ReportTEST.Owners.Owner> getСобственник() {
            // Because of lazy creation this getter never returns null. It also has a side effect:
            // merely reading the property turns the field from null into an empty list.
            if (собственник == null) {
                собственник = new ArrayList<ReportTEST.Owners.Owner>();
            }
            // The live list is returned, not a copy. Adding or removing items changes what gets
            // marshalled, and with no setter this is the only way to fill it.
            return this.собственник;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="ФИО"/>
         *         &lt;element ref="Документы"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "фио",
            "документы"
        })
        public static class Owner {

            // The propOrder above writes ФИО before Документы, whatever order the fields are
            // declared in. Renaming either field means updating propOrder as well, or JAXB fails
            // when building the context.
            @XmlElement(name = "ФИО", required = true)
            protected ФИО фио;
            @XmlElement(name = "Документы", required = true)
            protected ReportTEST.Owners.Owner.Documents документы;

            /**
             * Gets the value of the фио property.
             * 
             * @return
             *     possible object is
             *     {@link ФИО }
             *     
             */
            public ФИО getФИО() {
                // Null until set or unmarshalled; the required flag is not checked when this
                // object is marshalled.
                return фио;
            }

            /**
             * Sets the value of the фио property.
             * 
             * @param value
             *     allowed object is
             *     {@link ФИО }
             *     
             */
            public void setФИО(ФИО value) {
                this.фио = value;
            }

            /**
             * Gets the value of the документы property.
             * 
             * @return
             *     possible object is
             *     {@link ReportTEST.Owners.Owner.Documents }
             *     
             */
            public ReportTEST.Owners.Owner.Documents getДокументы() {
                return документы;
            }

            /**
             * Sets the value of the документы property.
             * 
             * @param value
             *     allowed object is
             *     {@link ReportTEST.Owners.Owner.Documents }
             *     
             */
            public void setДокументы(ReportTEST.Owners.Owner.Documents value) {
                this.документы = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>The following schema fragment specifies the expected content contained within this class.
             * 
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;sequence>
             *         &lt;element ref="Документ"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "документ"
            })
            public static class Documents {

                @XmlElement(name = "Документ", required = true)
                protected List<ДокументТип> документ;

                /**
                 * Gets the value of the документ property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the документ property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getДокумент().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link ДокументТип }
                 * 
                 * 
                 */
                public List<ДокументТип> getДокумент() {
                    // Lazy creation works as in getСобственник, so the result is never null. An
                    // empty list still marshals to a Документы element with no Документ children.
                    if (документ == null) {
                        документ = new ArrayList<ДокументТип>();
                    }
                    return this.документ;
                }

            }

        }

    }

}
