/*
 * Configures the PDF viewer's tool manager: hides the built-in page number indicator, switches to
 * pan mode at construction, disables the inherited long-press handling, and stores an edition.
 */
package com.sollario.readersdk.readertools.atex;

import android.view.MotionEvent;

import com.sollario.readersdk.readertools.xml.editions.PS_Edition;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.pdf.tools.ToolManager.ToolMode;

public class PS_ToolsManager extends ToolManager {

    protected PS_Edition edition;

    public PS_ToolsManager(PDFViewCtrl ctrl) {
        super(ctrl);
        setBuiltInPageNumberIndicatorVisible(false);
        setTool(createTool(ToolMode.PAN, getTool()));
    }

    /**
     * Never calls the superclass handler, so the inherited long-press behaviour does not run;
     * false is returned for every event.
     */
    @Override
    public boolean onLongPress(MotionEvent motionEvent) {
        return false;
    }

    public void setEdition(PS_Edition edition){
        this.edition = edition;
    }

}
