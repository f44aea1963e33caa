// Stands in for the PDF library's document (the library is not rebuilt here): hands on to an Apache PDFBox
// PDDocument. An encrypted document whose user password is not empty stays closed until
// initStdSecurityHandler is given the right password.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;
import com.soldebex.sdf.SecurityHandler;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PDFDoc {
	PDDocument pd;
	private byte[] bytes;
	private String fileName = "";
	final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public PDFDoc() {
		pd = new PDDocument();
	}

	public PDFDoc(String path) {
		fileName = path;
		try {
			open(Files.readAllBytes(new File(path).toPath()));
		} catch (IOException e) {
			throw fail("PDFDoc", e);
		}
	}

	public PDFDoc(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			open(out.toByteArray());
		} catch (IOException e) {
			throw fail("PDFDoc", e);
		}
	}

	public PDFDoc(Filter filter) {
		this(filter.stream());
	}

	private void open(byte[] b) throws IOException {
		bytes = b;
		try {
			pd = Loader.loadPDF(b);
		} catch (InvalidPasswordException e) {
			pd = null;
		}
	}

	static PDFNetException fail(String function, Exception e) {
		return new PDFNetException("", 0, "PDFDoc", function, e.getMessage());
	}

	public static PDFDoc __Create(long h) {
		return (PDFDoc) Handles.get(h);
	}

	public long __GetHandle() {
		return Handles.id(this);
	}

	/** The open PDFBox document; throws while the document waits for its password. */
	public PDDocument pd() {
		if (pd == null) throw new PDFNetException("", 0, "PDFDoc", "pd", "document is encrypted; password needed");
		return pd;
	}

	public String getFileName() {
		return fileName;
	}

	public int getPageCount() {
		return pd().getNumberOfPages();
	}

	/** Page 1..getPageCount(), or null outside that range. */
	public Page getPage(int pageNum) {
		if (pageNum < 1 || pageNum > getPageCount()) return null;
		return new Page(this, pd().getPage(pageNum - 1));
	}

	public SecurityHandler getSecurityHandler() {
		return pd == null || !pd.isEncrypted() ? null : new SecurityHandler(pd.getCurrentAccessPermission());
	}

	/** True when the document is open, that is not encrypted or encrypted with an empty user password. */
	public boolean initSecurityHandler() {
		return pd != null;
	}

	public boolean initStdSecurityHandler(String password) {
		if (pd != null) return true;
		try {
			pd = Loader.loadPDF(bytes, password);
			return true;
		} catch (InvalidPasswordException e) {
			return false;
		} catch (IOException e) {
			throw fail("initStdSecurityHandler", e);
		}
	}

	/** A new page (US Letter) that is not yet in the document. */
	public Page pageCreate() {
		return new Page(this, new PDPage());
	}

	/**
	 * Inserts pages start..end (1-based) of src so that insertBefore pages of this document come before
	 * them (0 puts them first; a number past the end appends).
	 */
	public void insertPages(int insertBefore, PDFDoc src, int start, int end, int flag, Object progress) {
		PDPageTree tree = pd().getPages();
		// insertBefore is a page number (1-based, like every page number here): before page 1 is the start
		int at = Math.max(0, Math.min(insertBefore - 1, tree.getCount()));
		for (int i = start; i <= end; i++) {
			PDPage s = src.pd().getPage(i - 1), p = new PDPage(s.getCOSObject());
			// inherited attributes move onto the page itself, as the page leaves its page tree
			p.setMediaBox(s.getMediaBox());
			p.setCropBox(s.getCropBox());
			p.setResources(s.getResources());
			p.setRotation(s.getRotation());
			if (at >= tree.getCount()) tree.add(p);
			else tree.insertBefore(p, tree.get(at));
			at++;
		}
	}

	public void save(String path, int flags, Object progress) {
		try {
			pd().save(path);
		} catch (IOException e) {
			throw fail("save", e);
		}
	}

	public void close() {
		try {
			if (pd != null) pd.close();
		} catch (IOException e) {
			throw fail("close", e);
		}
	}

	public void lock() {
		lock.writeLock().lock();
	}

	public void unlock() {
		lock.writeLock().unlock();
	}

	public boolean tryLock() {
		try {
			return lock.writeLock().tryLock(0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	public void lockRead() {
		lock.readLock().lock();
	}

	public void unlockRead() {
		lock.readLock().unlock();
	}
}
