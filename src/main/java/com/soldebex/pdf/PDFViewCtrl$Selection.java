package com.soldebex.pdf;

/**
 * This class represents a selection.
 */
public class PDFViewCtrl$Selection {
    /**
     * Only the handle is kept; ctrl and owner are not stored.
     */
    long nativeHandle;

    private PDFViewCtrl$Selection(PDFViewCtrl ctrl, long cpp_hupper, Object owner)
    {
        nativeHandle = cpp_hupper;
    }

    /**
     * The byte marker only distinguishes this package constructor from the private one.
     */
    PDFViewCtrl$Selection(PDFViewCtrl ctrl, long cpp_hupper, Object owner, byte marker)
    {
        this(ctrl, cpp_hupper, owner);
    }

    /**
     * Return the selection as a Unicode string.
     * 
     * @return The selected unicode string.
     */
    public String getAsUnicode()
    {
        // Text is read through the handle on every call.
        return PDFViewCtrl.SelectionGetAsUnicode(nativeHandle);
    }

    /**
     * Return the bounding quads of the selection, packed into a one-dimensional array of double.
     * 
     * @return The bounding quads of the selection.
     */
    public double[] getQuads()
    {
        return PDFViewCtrl.SelectionGetQuads(nativeHandle);
    }
}
