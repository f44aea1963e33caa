// Stands in for the PDF library's element writer (the library is not rebuilt here): writes image elements into a
// new form XObject (begin(PDFDoc); end() returns the form) or onto a page's content (begin(Page); end() returns null).
package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ElementWriter {
	private PDFDoc doc;
	private Page page;
	private final StringBuilder content = new StringBuilder();
	private final PDResources res = new PDResources();

	public void begin(PDFDoc doc) {
		this.doc = doc;
		page = null;
		content.setLength(0);
	}

	public void begin(Page page) {
		this.page = page;
		doc = page.doc;
	}

	public void writeElement(Element e) {
		try {
			if (page != null) {
				try (PDPageContentStream cs = new PDPageContentStream(doc.pd(), page.pd, PDPageContentStream.AppendMode.APPEND, true, true)) {
					PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
					gs.setNonStrokingAlphaConstant(e.gs.fillOpacity);
					cs.setGraphicsStateParameters(gs);
					cs.drawImage(e.image.pd, new org.apache.pdfbox.util.Matrix((float) e.m.a, (float) e.m.b, (float) e.m.c, (float) e.m.d, (float) e.m.h, (float) e.m.v));
				}
				return;
			}
			COSName im = res.add(e.image.pd);
			PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
			gs.setNonStrokingAlphaConstant(e.gs.fillOpacity);
			COSName g = res.add(gs);
			content.append(String.format(java.util.Locale.US, "q /%s gs %.4f %.4f %.4f %.4f %.4f %.4f cm /%s Do Q\n",
					g.getName(), e.m.a, e.m.b, e.m.c, e.m.d, e.m.h, e.m.v, im.getName()));
		} catch (IOException ex) {
			throw PDFDoc.fail("ElementWriter.writeElement", ex);
		}
	}

	public Obj end() {
		if (page != null) return null;
		COSStream s = doc.pd().getDocument().createCOSStream();
		try (OutputStream out = s.createOutputStream()) {
			out.write(content.toString().getBytes(StandardCharsets.US_ASCII));
		} catch (IOException ex) {
			throw PDFDoc.fail("ElementWriter.end", ex);
		}
		s.setItem(COSName.TYPE, COSName.XOBJECT);
		s.setItem(COSName.RESOURCES, res.getCOSObject());
		return new Obj(s);
	}

	/**
	 * Empty here because this writer holds no native memory; the library's own destroy frees the
	 * writer's native object.
	 */
	public void destroy() {
	}
}
