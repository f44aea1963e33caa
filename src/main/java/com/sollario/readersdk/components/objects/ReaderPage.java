/*
 * Serializable description of one reader page: its URLs and identifiers, a page number string, and
 * three flags that start as false. clone copies each field into a new instance, and toString
 * formats them for logs.
 */
package com.sollario.readersdk.components.objects;

import java.io.Serializable;

public class ReaderPage implements Serializable {

  public String pdfUrl;
  public String viewId;
  public String pageIdentifier;
  public String preview;
  public String pageNum;
  public boolean suggestDpsMode = false;
  public boolean loadedSafely = false;
  public boolean isAdvert = false;

  /**
   * Fixed so that serialized pages, including those of SavedReaderPage, stay readable across
   * compatible changes.
   */
  private static final long serialVersionUID = -6411517284411118735L;  
  
  public ReaderPage() {
  }
  
  /**
   * Builds a shallow copy by assignment rather than Object.clone, so a subclass gets a plain
   * ReaderPage back and must copy its own fields.
   */
  public ReaderPage clone() {
      ReaderPage clone = new ReaderPage();
      clone.pdfUrl = this.pdfUrl;
      clone.viewId = this.viewId;
      clone.pageIdentifier = this.pageIdentifier;
      clone.preview = this.preview;
      clone.suggestDpsMode = this.suggestDpsMode;
      clone.pageNum = this.pageNum;
      clone.isAdvert = this.isAdvert;
      clone.loadedSafely = this.loadedSafely;
      return clone;
  }
  
   
  @Override
  public String toString() {
      StringBuilder p = new StringBuilder();
      p.append("pdfUrl: ");
      p.append(pdfUrl);
      p.append(", viewId: ");
      p.append(viewId);
      p.append(", pageIdent: ");
      p.append(pageIdentifier);
      p.append(", preview: ");
      p.append(preview);
      p.append(", dpsHint: ");
      p.append(suggestDpsMode);
      p.append(", loadedSafely: ");
      p.append(loadedSafely);
      p.append(". isAdvert: ");
      p.append(isAdvert);
      return p.toString();
  }
}
