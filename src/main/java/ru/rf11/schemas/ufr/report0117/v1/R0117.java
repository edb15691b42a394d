package ru.rf11.schemas.ufr.report0117.v1;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 *         &lt;element ref="owners"/>
 *         &lt;element ref="address"/>
 *         &lt;element ref="own_propertys"/>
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
    "owners",
    "address",
    "ownPropertys"
})
@XmlRootElement(name = "r0117")
public class R0117 {

    @XmlElement(required = true)
    protected R0117 .Owners owners;
    @XmlElement(required = true)
    protected R0117 .Address address;
    @XmlElement(name = "own_propertys", required = true)
    protected R0117 .OwnPropertys ownPropertys;

    /**
     * Gets the value of the owners property.
     * 
     * @return
     *     possible object is
     *     {@link R0117 .Owners }
     *     
     */
    public R0117 .Owners getOwners() {
        return owners;
    }

    /**
     * Sets the value of the owners property.
     * 
     * @param value
     *     allowed object is
     *     {@link R0117 .Owners }
     *     
     */
    public void setOwners(R0117 .Owners value) {
        this.owners = value;
    }

    /**
     * Gets the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link R0117 .Address }
     *     
     */
    public R0117 .Address getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link R0117 .Address }
     *     
     */
    public void setAddress(R0117 .Address value) {
        this.address = value;
    }

    /**
     * Gets the value of the ownPropertys property.
     * 
     * @return
     *     possible object is
     *     {@link R0117 .OwnPropertys }
     *     
     */
    public R0117 .OwnPropertys getOwnPropertys() {
        return ownPropertys;
    }

    /**
     * Sets the value of the ownPropertys property.
     * 
     * @param value
     *     allowed object is
     *     {@link R0117 .OwnPropertys }
     *     
     */
    public void setOwnPropertys(R0117 .OwnPropertys value) {
        this.ownPropertys = value;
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
     *         &lt;element ref="adr"/>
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
        "adr"
    })
    public static class Address {

        @XmlElement(required = true)
        protected List<R0117 .Address.Adr> adr;

        /**
         * Gets the value of the adr property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the adr property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAdr().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link R0117 .Address.Adr }
         * 
         * 
         */
        public List<R0117 .Address.Adr> getAdr() {
            if (adr == null) {
                adr = new ArrayList<R0117 .Address.Adr>();
            }
            return this.adr;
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
         *         &lt;element name="d_name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="area_room" type="{http://www.w3.org/2001/XMLSchema}decimal" nillable="true"/>
         *         &lt;element name="area_mop" type="{http://www.w3.org/2001/XMLSchema}decimal" nillable="true"/>
         *         &lt;element name="count_res" type="{http://www.w3.org/2001/XMLSchema}integer" nillable="true"/>
         *         &lt;element name="more" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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
            "dName",
            "areaRoom",
            "areaMop",
            "countRes",
            "more"
        })
        public static class Adr {

            @XmlElement(name = "d_name", required = true, nillable = true)
            protected String dName;
            @XmlElement(name = "area_room", required = true, nillable = true)
            protected BigDecimal areaRoom;
            @XmlElement(name = "area_mop", required = true, nillable = true)
            protected BigDecimal areaMop;
            @XmlElement(name = "count_res", required = true, nillable = true)
            protected BigInteger countRes;
            @XmlElement(required = true, nillable = true)
            protected String more;

            /**
             * Gets the value of the dName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDName() {
                return dName;
            }

            /**
             * Sets the value of the dName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDName(String value) {
                this.dName = value;
            }

            /**
             * Gets the value of the areaRoom property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getAreaRoom() {
                return areaRoom;
            }

            /**
             * Sets the value of the areaRoom property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setAreaRoom(BigDecimal value) {
                this.areaRoom = value;
            }

            /**
             * Gets the value of the areaMop property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getAreaMop() {
                return areaMop;
            }

            /**
             * Sets the value of the areaMop property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setAreaMop(BigDecimal value) {
                this.areaMop = value;
            }

            /**
             * Gets the value of the countRes property.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getCountRes() {
                return countRes;
            }

            /**
             * Sets the value of the countRes property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setCountRes(BigInteger value) {
                this.countRes = value;
            }

            /**
             * Gets the value of the more property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMore() {
                return more;
            }

            /**
             * Sets the value of the more property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMore(String value) {
                this.more = value;
            }

        }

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
     *         &lt;element ref="property"/>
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
        "property"
    })
    public static class OwnPropertys {

        @XmlElement(required = true)
        protected List<R0117 .OwnPropertys.Property> property;

        /**
         * Gets the value of the property property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the property property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getProperty().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link R0117 .OwnPropertys.Property }
         * 
         * 
         */
        public List<R0117 .OwnPropertys.Property> getProperty() {
            if (property == null) {
                property = new ArrayList<R0117 .OwnPropertys.Property>();
            }
            return this.property;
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
         *         &lt;element name="f" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="i" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="o" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="birthday" type="{http://www.w3.org/2001/XMLSchema}date"/>
         *         &lt;element name="adr" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="doc_tip" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="doc_num" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="doc_date" type="{http://www.w3.org/2001/XMLSchema}date" nillable="true"/>
         *         &lt;element name="rx" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="ry" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="area_room" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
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
            "f",
            "i",
            "o",
            "birthday",
            "adr",
            "docTip",
            "docNum",
            "docDate",
            "rx",
            "ry",
            "areaRoom"
        })
        public static class Property {

            @XmlElement(required = true)
            protected String f;
            @XmlElement(required = true)
            protected String i;
            @XmlElement(required = true)
            protected String o;
            @XmlElement(required = true)
            @XmlSchemaType(name = "date")
            protected XMLGregorianCalendar birthday;
            @XmlElement(required = true)
            protected String adr;
            @XmlElement(name = "doc_tip", required = true, nillable = true)
            protected String docTip;
            @XmlElement(name = "doc_num", required = true, nillable = true)
            protected String docNum;
            @XmlElement(name = "doc_date", required = true, nillable = true)
            @XmlSchemaType(name = "date")
            protected XMLGregorianCalendar docDate;
            @XmlElement(required = true, type = Integer.class, nillable = true)
            protected Integer rx;
            @XmlElement(required = true, type = Integer.class, nillable = true)
            protected Integer ry;
            @XmlElement(name = "area_room", required = true)
            protected BigDecimal areaRoom;

            /**
             * Gets the value of the f property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getF() {
                return f;
            }

            /**
             * Sets the value of the f property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setF(String value) {
                this.f = value;
            }

            /**
             * Gets the value of the i property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getI() {
                return i;
            }

            /**
             * Sets the value of the i property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setI(String value) {
                this.i = value;
            }

            /**
             * Gets the value of the o property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getO() {
                return o;
            }

            /**
             * Sets the value of the o property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setO(String value) {
                this.o = value;
            }

            /**
             * Gets the value of the birthday property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getBirthday() {
                return birthday;
            }

            /**
             * Sets the value of the birthday property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setBirthday(XMLGregorianCalendar value) {
                this.birthday = value;
            }

            /**
             * Gets the value of the adr property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAdr() {
                return adr;
            }

            /**
             * Sets the value of the adr property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAdr(String value) {
                this.adr = value;
            }

            /**
             * Gets the value of the docTip property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDocTip() {
                return docTip;
            }

            /**
             * Sets the value of the docTip property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDocTip(String value) {
                this.docTip = value;
            }

            /**
             * Gets the value of the docNum property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDocNum() {
                return docNum;
            }

            /**
             * Sets the value of the docNum property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDocNum(String value) {
                this.docNum = value;
            }

            /**
             * Gets the value of the docDate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDocDate() {
                return docDate;
            }

            /**
             * Sets the value of the docDate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDocDate(XMLGregorianCalendar value) {
                this.docDate = value;
            }

            /**
             * Gets the value of the rx property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getRx() {
                return rx;
            }

            /**
             * Sets the value of the rx property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setRx(Integer value) {
                this.rx = value;
            }

            /**
             * Gets the value of the ry property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getRy() {
                return ry;
            }

            /**
             * Sets the value of the ry property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setRy(Integer value) {
                this.ry = value;
            }

            /**
             * Gets the value of the areaRoom property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getAreaRoom() {
                return areaRoom;
            }

            /**
             * Sets the value of the areaRoom property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setAreaRoom(BigDecimal value) {
                this.areaRoom = value;
            }

        }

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
     *         &lt;element ref="owner"/>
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
        "owner"
    })
    public static class Owners {

        @XmlElement(required = true)
        protected List<R0117 .Owners.Owner> owner;

        /**
         * Gets the value of the owner property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the owner property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getOwner().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link R0117 .Owners.Owner }
         * 
         * 
         */
        public List<R0117 .Owners.Owner> getOwner() {
            if (owner == null) {
                owner = new ArrayList<R0117 .Owners.Owner>();
            }
            return this.owner;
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
         *         &lt;element name="f" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="i" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="o" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="birthday" type="{http://www.w3.org/2001/XMLSchema}date"/>
         *         &lt;element name="mesto_r" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="doc_tip" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="doc_ser" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="doc_num" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="doc_date" type="{http://www.w3.org/2001/XMLSchema}date" nillable="true"/>
         *         &lt;element name="code_distribute" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="name_distribute" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="inn" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="snils" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="c_email" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="c_phone" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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
            "f",
            "i",
            "o",
            "birthday",
            "mestoR",
            "docTip",
            "docSer",
            "docNum",
            "docDate",
            "codeDistribute",
            "nameDistribute",
            "inn",
            "snils",
            "cEmail",
            "cPhone"
        })
        public static class Owner {

            @XmlElement(required = true)
            protected String f;
            @XmlElement(required = true)
            protected String i;
            @XmlElement(required = true)
            protected String o;
            @XmlElement(required = true)
            @XmlSchemaType(name = "date")
            protected XMLGregorianCalendar birthday;
            @XmlElement(name = "mesto_r", required = true, nillable = true)
            protected String mestoR;
            @XmlElement(name = "doc_tip", required = true, nillable = true)
            protected String docTip;
            @XmlElement(name = "doc_ser", required = true, nillable = true)
            protected String docSer;
            @XmlElement(name = "doc_num", required = true, nillable = true)
            protected String docNum;
            @XmlElement(name = "doc_date", required = true, nillable = true)
            @XmlSchemaType(name = "date")
            protected XMLGregorianCalendar docDate;
            @XmlElement(name = "code_distribute", required = true)
            protected String codeDistribute;
            @XmlElement(name = "name_distribute", required = true)
            protected String nameDistribute;
            @XmlElement(required = true)
            protected String inn;
            @XmlElement(required = true)
            protected String snils;
            @XmlElement(name = "c_email", required = true, nillable = true)
            protected String cEmail;
            @XmlElement(name = "c_phone", required = true, nillable = true)
            protected String cPhone;

            /**
             * Gets the value of the f property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getF() {
                return f;
            }

            /**
             * Sets the value of the f property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setF(String value) {
                this.f = value;
            }

            /**
             * Gets the value of the i property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getI() {
                return i;
            }

            /**
             * Sets the value of the i property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setI(String value) {
                this.i = value;
            }

            /**
             * Gets the value of the o property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getO() {
                return o;
            }

            /**
             * Sets the value of the o property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setO(String value) {
                this.o = value;
            }

            /**
             * Gets the value of the birthday property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getBirthday() {
                return birthday;
            }

            /**
             * Sets the value of the birthday property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setBirthday(XMLGregorianCalendar value) {
                this.birthday = value;
            }

            /**
             * Gets the value of the mestoR property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMestoR() {
                return mestoR;
            }

            /**
             * Sets the value of the mestoR property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMestoR(String value) {
                this.mestoR = value;
            }

            /**
             * Gets the value of the docTip property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDocTip() {
                return docTip;
            }

            /**
             * Sets the value of the docTip property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDocTip(String value) {
                this.docTip = value;
            }

            /**
             * Gets the value of the docSer property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDocSer() {
                return docSer;
            }

            /**
             * Sets the value of the docSer property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDocSer(String value) {
                this.docSer = value;
            }

            /**
             * Gets the value of the docNum property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDocNum() {
                return docNum;
            }

            /**
             * Sets the value of the docNum property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDocNum(String value) {
                this.docNum = value;
            }

            /**
             * Gets the value of the docDate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDocDate() {
                return docDate;
            }

            /**
             * Sets the value of the docDate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDocDate(XMLGregorianCalendar value) {
                this.docDate = value;
            }

            /**
             * Gets the value of the codeDistribute property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCodeDistribute() {
                return codeDistribute;
            }

            /**
             * Sets the value of the codeDistribute property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCodeDistribute(String value) {
                this.codeDistribute = value;
            }

            /**
             * Gets the value of the nameDistribute property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNameDistribute() {
                return nameDistribute;
            }

            /**
             * Sets the value of the nameDistribute property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNameDistribute(String value) {
                this.nameDistribute = value;
            }

            /**
             * Gets the value of the inn property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getInn() {
                return inn;
            }

            /**
             * Sets the value of the inn property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setInn(String value) {
                this.inn = value;
            }

            /**
             * Gets the value of the snils property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSnils() {
                return snils;
            }

            /**
             * Sets the value of the snils property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSnils(String value) {
                this.snils = value;
            }

            /**
             * Gets the value of the cEmail property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCEmail() {
                return cEmail;
            }

            /**
             * Sets the value of the cEmail property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCEmail(String value) {
                this.cEmail = value;
            }

            /**
             * Gets the value of the cPhone property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCPhone() {
                return cPhone;
            }

            /**
             * Sets the value of the cPhone property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCPhone(String value) {
                this.cPhone = value;
            }

        }

    }

}
