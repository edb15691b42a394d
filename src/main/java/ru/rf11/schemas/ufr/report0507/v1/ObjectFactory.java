/*
 * JAXB loads this registry when a context is built for this package; each method returns a new,
 * empty instance of the r0507 root or of one of its four nested groups.
 */
package ru.rf11.schemas.ufr.report0507.v1;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
    public ObjectFactory() {
    }

    public R0507 createR0507() {
        return new R0507();
    }

    public R0507.MKDs createR0507MKDs() {
        return new R0507.MKDs();
    }

    public R0507.Flats createR0507Flats() {
        return new R0507.Flats();
    }

    public R0507.GDoms createR0507GDoms() {
        return new R0507.GDoms();
    }

    public R0507.BlokDoms createR0507BlokDoms() {
        return new R0507.BlokDoms();
    }
}
