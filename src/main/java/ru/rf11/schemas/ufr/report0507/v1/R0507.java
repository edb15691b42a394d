/*
 * Holds one r0507 report as a JAXB-bound tree: the root carries a Period string and four nested
 * groups, MKDs, Flats, GDoms and BlokDoms, each holding the same eleven BigInteger values, xvs4
 * through err. Data comes in through the setters or through unmarshalling, where JAXB writes
 * straight into the fields. It goes out through the getters or through marshalling, in the fixed
 * propOrder sequence. No method computes, checks or derives anything, so callers or schema
 * validation must enforce required values and any agreement between groups.
 */
package ru.rf11.schemas.ufr.report0507.v1;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the protected fields directly and ignores the getters
 * and setters, so logic added to an accessor would not run during marshalling or unmarshalling.
 * The empty type name makes the content an anonymous type under the root element r0507, and
 * propOrder fixes the child order. Every propOrder entry must name an existing field, or creating
 * the JAXBContext fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "",
        propOrder = {"period", "mkDs", "flats", "gDoms", "blokDoms"}
)
@XmlRootElement(
        name = "r0507"
)
public class R0507 {
    // Kept as a plain String, so JAXB copies the Period text unchanged and nothing here checks its
    // format. required = true marks the element as mandatory in a generated schema but is not
    // enforced at runtime unless a schema is set on the marshaller or unmarshaller for validation.
    @XmlElement(
            name = "Period",
            required = true
    )
    protected String period;
    // The XML name MKDs is set explicitly and differs from the field name mkDs. The field can be
    // renamed without changing the document as long as propOrder is updated to match, while
    // changing the name attribute changes the element that is read and written.
    @XmlElement(
            name = "MKDs",
            required = true
    )
    protected R0507.MKDs mkDs;
    @XmlElement(
            name = "Flats",
            required = true
    )
    protected R0507.Flats flats;
    // The field gDoms maps to the element GDoms; the case of the field name and of getGDoms does
    // not matter to JAXB, which takes the property from the field and the element name from this
    // annotation.
    @XmlElement(
            name = "GDoms",
            required = true
    )
    protected R0507.GDoms gDoms;
    @XmlElement(
            name = "BlokDoms",
            required = true
    )
    protected R0507.BlokDoms blokDoms;

    // Returns the stored reference as is, which stays null when nothing set it and the Period
    // element was absent from unmarshalled input.
    public String getPeriod() {
        return this.period;
    }

    public void setPeriod(String value) {
        this.period = value;
    }

    // Returns the live nested object, not a copy, so changes made through it show up in this
    // report and in any later marshalling.
    public R0507.MKDs getMKDs() {
        return this.mkDs;
    }

    // Accepts null; with a null field the marshaller leaves the MKDs element out of the output,
    // since the element is not declared nillable.
    public void setMKDs(R0507.MKDs value) {
        this.mkDs = value;
    }

    public R0507.Flats getFlats() {
        return this.flats;
    }

    public void setFlats(R0507.Flats value) {
        this.flats = value;
    }

    public R0507.GDoms getGDoms() {
        return this.gDoms;
    }

    public void setGDoms(R0507.GDoms value) {
        this.gDoms = value;
    }

    public R0507.BlokDoms getBlokDoms() {
        return this.blokDoms;
    }

    // Replaces the whole BlokDoms group; the object previously held is no longer reachable from
    // this report.
    public void setBlokDoms(R0507.BlokDoms value) {
        this.blokDoms = value;
    }

    // Static nested, so JAXB can create it without an enclosing R0507. Its eleven BigInteger
    // fields are written in propOrder sequence as child elements named after the fields, because
    // their annotations give no name. For example, setting xvs4 to BigInteger.valueOf(12) yields
    // an xvs4 element with the text 12.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(
            name = "",
            propOrder = {"xvs4", "xvs5", "gvs4", "gvs5", "ot4", "ot5", "elen4", "elen5", "gaz4", "gaz5", "err"}
    )
    public static class BlokDoms {
        // BigInteger has no fixed range, so values of any size round-trip without overflow. No
        // field has a default, so an unset value stays null rather than zero.
        @XmlElement(
                required = true
        )
        protected BigInteger xvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger xvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger ot4;
        @XmlElement(
                required = true
        )
        protected BigInteger ot5;
        @XmlElement(
                required = true
        )
        protected BigInteger elen4;
        @XmlElement(
                required = true
        )
        protected BigInteger elen5;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz4;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz5;
        // err is bound like the values before it and comes last in the element order; nothing in
        // this class ties its value to the other fields.
        @XmlElement(
                required = true
        )
        protected BigInteger err;

        // JAXB needs a no-argument constructor to instantiate this class while unmarshalling; it
        // leaves all eleven fields null.
        public BlokDoms() {
        }

        // Returns the stored BigInteger; because BigInteger is immutable, a caller holding this
        // reference cannot alter the value kept here.
        public BigInteger getXvs4() {
            return this.xvs4;
        }

        // Stores the argument as given, including null or negative values; nothing checks range or
        // sign.
        public void setXvs4(BigInteger value) {
            this.xvs4 = value;
        }

        public BigInteger getXvs5() {
            return this.xvs5;
        }

        public void setXvs5(BigInteger value) {
            this.xvs5 = value;
        }

        public BigInteger getGvs4() {
            return this.gvs4;
        }

        public void setGvs4(BigInteger value) {
            this.gvs4 = value;
        }

        public BigInteger getGvs5() {
            return this.gvs5;
        }

        public void setGvs5(BigInteger value) {
            this.gvs5 = value;
        }

        public BigInteger getOt4() {
            return this.ot4;
        }

        public void setOt4(BigInteger value) {
            this.ot4 = value;
        }

        public BigInteger getOt5() {
            return this.ot5;
        }

        public void setOt5(BigInteger value) {
            this.ot5 = value;
        }

        public BigInteger getElen4() {
            return this.elen4;
        }

        public void setElen4(BigInteger value) {
            this.elen4 = value;
        }

        public BigInteger getElen5() {
            return this.elen5;
        }

        public void setElen5(BigInteger value) {
            this.elen5 = value;
        }

        public BigInteger getGaz4() {
            return this.gaz4;
        }

        public void setGaz4(BigInteger value) {
            this.gaz4 = value;
        }

        public BigInteger getGaz5() {
            return this.gaz5;
        }

        public void setGaz5(BigInteger value) {
            this.gaz5 = value;
        }

        public BigInteger getErr() {
            return this.err;
        }

        // Like every setter in the group it does no validation, and setting it changes no other
        // field.
        public void setErr(BigInteger value) {
            this.err = value;
        }
    }

    // Has the same eleven fields, order and element names as BlokDoms but is a separate type, so
    // an instance of one cannot be passed where the other is expected. Moving values between
    // groups means copying each field, and a change to the fields of one group class has to be
    // repeated in the other three to keep the groups alike.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(
            name = "",
            propOrder = {"xvs4", "xvs5", "gvs4", "gvs5", "ot4", "ot5", "elen4", "elen5", "gaz4", "gaz5", "err"}
    )
    public static class Flats {
        @XmlElement(
                required = true
        )
        protected BigInteger xvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger xvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger ot4;
        @XmlElement(
                required = true
        )
        protected BigInteger ot5;
        @XmlElement(
                required = true
        )
        protected BigInteger elen4;
        @XmlElement(
                required = true
        )
        protected BigInteger elen5;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz4;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz5;
        @XmlElement(
                required = true
        )
        protected BigInteger err;

        // Required by JAXB for unmarshalling; starts with every value null.
        public Flats() {
        }

        // Plain accessor; JAXB itself bypasses it under field access.
        public BigInteger getXvs4() {
            return this.xvs4;
        }

        public void setXvs4(BigInteger value) {
            this.xvs4 = value;
        }

        public BigInteger getXvs5() {
            return this.xvs5;
        }

        public void setXvs5(BigInteger value) {
            this.xvs5 = value;
        }

        public BigInteger getGvs4() {
            return this.gvs4;
        }

        public void setGvs4(BigInteger value) {
            this.gvs4 = value;
        }

        public BigInteger getGvs5() {
            return this.gvs5;
        }

        public void setGvs5(BigInteger value) {
            this.gvs5 = value;
        }

        public BigInteger getOt4() {
            return this.ot4;
        }

        public void setOt4(BigInteger value) {
            this.ot4 = value;
        }

        public BigInteger getOt5() {
            return this.ot5;
        }

        public void setOt5(BigInteger value) {
            this.ot5 = value;
        }

        public BigInteger getElen4() {
            return this.elen4;
        }

        public void setElen4(BigInteger value) {
            this.elen4 = value;
        }

        public BigInteger getElen5() {
            return this.elen5;
        }

        public void setElen5(BigInteger value) {
            this.elen5 = value;
        }

        public BigInteger getGaz4() {
            return this.gaz4;
        }

        public void setGaz4(BigInteger value) {
            this.gaz4 = value;
        }

        public BigInteger getGaz5() {
            return this.gaz5;
        }

        public void setGaz5(BigInteger value) {
            this.gaz5 = value;
        }

        public BigInteger getErr() {
            return this.err;
        }

        // Setting err here changes only the Flats group; each of the four groups stores its own
        // err.
        public void setErr(BigInteger value) {
            this.err = value;
        }
    }

    // Bound under the GDoms element of the root, with the same layout as the other three groups;
    // ObjectFactory.createR0507GDoms also returns a new empty instance of it.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(
            name = "",
            propOrder = {"xvs4", "xvs5", "gvs4", "gvs5", "ot4", "ot5", "elen4", "elen5", "gaz4", "gaz5", "err"}
    )
    public static class GDoms {
        @XmlElement(
                required = true
        )
        protected BigInteger xvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger xvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger ot4;
        @XmlElement(
                required = true
        )
        protected BigInteger ot5;
        @XmlElement(
                required = true
        )
        protected BigInteger elen4;
        @XmlElement(
                required = true
        )
        protected BigInteger elen5;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz4;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz5;
        @XmlElement(
                required = true
        )
        protected BigInteger err;

        // Needed by JAXB to build the object before filling its fields from the GDoms element.
        public GDoms() {
        }

        public BigInteger getXvs4() {
            return this.xvs4;
        }

        public void setXvs4(BigInteger value) {
            this.xvs4 = value;
        }

        public BigInteger getXvs5() {
            return this.xvs5;
        }

        public void setXvs5(BigInteger value) {
            this.xvs5 = value;
        }

        public BigInteger getGvs4() {
            return this.gvs4;
        }

        public void setGvs4(BigInteger value) {
            this.gvs4 = value;
        }

        public BigInteger getGvs5() {
            return this.gvs5;
        }

        public void setGvs5(BigInteger value) {
            this.gvs5 = value;
        }

        public BigInteger getOt4() {
            return this.ot4;
        }

        public void setOt4(BigInteger value) {
            this.ot4 = value;
        }

        public BigInteger getOt5() {
            return this.ot5;
        }

        public void setOt5(BigInteger value) {
            this.ot5 = value;
        }

        public BigInteger getElen4() {
            return this.elen4;
        }

        public void setElen4(BigInteger value) {
            this.elen4 = value;
        }

        public BigInteger getElen5() {
            return this.elen5;
        }

        public void setElen5(BigInteger value) {
            this.elen5 = value;
        }

        public BigInteger getGaz4() {
            return this.gaz4;
        }

        public void setGaz4(BigInteger value) {
            this.gaz4 = value;
        }

        public BigInteger getGaz5() {
            return this.gaz5;
        }

        public void setGaz5(BigInteger value) {
            this.gaz5 = value;
        }

        // Returns null when the GDoms input had no err element and no setter assigned one.
        public BigInteger getErr() {
            return this.err;
        }

        public void setErr(BigInteger value) {
            this.err = value;
        }
    }

    // First group in the root's element order, written right after Period. It has the same layout
    // as the other groups and starts empty whether it comes from ObjectFactory.createR0507MKDs or
    // from its constructor.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(
            name = "",
            propOrder = {"xvs4", "xvs5", "gvs4", "gvs5", "ot4", "ot5", "elen4", "elen5", "gaz4", "gaz5", "err"}
    )
    public static class MKDs {
        @XmlElement(
                required = true
        )
        protected BigInteger xvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger xvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs4;
        @XmlElement(
                required = true
        )
        protected BigInteger gvs5;
        @XmlElement(
                required = true
        )
        protected BigInteger ot4;
        @XmlElement(
                required = true
        )
        protected BigInteger ot5;
        @XmlElement(
                required = true
        )
        protected BigInteger elen4;
        @XmlElement(
                required = true
        )
        protected BigInteger elen5;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz4;
        @XmlElement(
                required = true
        )
        protected BigInteger gaz5;
        @XmlElement(
                required = true
        )
        protected BigInteger err;

        // No-argument constructor for JAXB; all fields start null.
        public MKDs() {
        }

        // Returns the stored value directly, null until set or unmarshalled.
        public BigInteger getXvs4() {
            return this.xvs4;
        }

        public void setXvs4(BigInteger value) {
            this.xvs4 = value;
        }

        public BigInteger getXvs5() {
            return this.xvs5;
        }

        public void setXvs5(BigInteger value) {
            this.xvs5 = value;
        }

        public BigInteger getGvs4() {
            return this.gvs4;
        }

        public void setGvs4(BigInteger value) {
            this.gvs4 = value;
        }

        public BigInteger getGvs5() {
            return this.gvs5;
        }

        public void setGvs5(BigInteger value) {
            this.gvs5 = value;
        }

        public BigInteger getOt4() {
            return this.ot4;
        }

        public void setOt4(BigInteger value) {
            this.ot4 = value;
        }

        public BigInteger getOt5() {
            return this.ot5;
        }

        public void setOt5(BigInteger value) {
            this.ot5 = value;
        }

        public BigInteger getElen4() {
            return this.elen4;
        }

        public void setElen4(BigInteger value) {
            this.elen4 = value;
        }

        public BigInteger getElen5() {
            return this.elen5;
        }

        public void setElen5(BigInteger value) {
            this.elen5 = value;
        }

        public BigInteger getGaz4() {
            return this.gaz4;
        }

        public void setGaz4(BigInteger value) {
            this.gaz4 = value;
        }

        public BigInteger getGaz5() {
            return this.gaz5;
        }

        public void setGaz5(BigInteger value) {
            this.gaz5 = value;
        }

        public BigInteger getErr() {
            return this.err;
        }

        // Stores err for the MKDs group only; like the other setters it accepts null and any sign.
        public void setErr(BigInteger value) {
            this.err = value;
        }
    }
}
