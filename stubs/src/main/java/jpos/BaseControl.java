package jpos;
// Stand-in for the JavaPOS interface jpos.BaseControl (JavaPOS is not served from Maven; no member is called here).

/** The common interface of JavaPOS device controls. */
public interface BaseControl {
}
