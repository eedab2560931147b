/*
 * Builds an A4 PDF report with iText from a Report and its ReportLabel captions and writes it to
 * the given path. generaterPDF adds its parts in a fixed order: a title-and-logo header, a details
 * grid, a description block, captioned empty boxes to write in, a signature row, a red note, and
 * optionally up to three photos. The inner Watermark page event draws a running page number and
 * two logo watermarks under each finished page. Watermark reads the pageNumberForPDF counter,
 * which generaterPDF resets to 1 before opening each document. getImageStream turns a drawable
 * into PNG bytes for the logos.
 */
package com.melnebex.hseq.quickreports;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.melnebex.hseq.models.Report;
import com.melnebex.hseq.models.ReportLabel;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.SharedPreferencesHelper;

public class ReportPDFGenerator {

  /**
   * Every font below uses this Times Roman family and differs only in size and bold style; all are
   * static, so every instance shares them.
   */
  private static final Font baseFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.NORMAL);
  private static final Font baseBoldFont = new Font(baseFont.getFamily(), baseFont.getSize(),
      Font.BOLD);

  private static final Font boldFont22 = new Font(baseBoldFont.getFamily(), 22, baseBoldFont
                                           .getStyle());
  private static final Font boldFont12 = new Font(baseBoldFont.getFamily(), 12, baseBoldFont
                                           .getStyle());
  private static final Font boldFont10 = new Font(baseBoldFont.getFamily(), 10, baseBoldFont
                                           .getStyle());
  private static final Font font10 = new Font(baseFont.getFamily(), 10, baseFont.getStyle());
  private static final Font font8 = new Font(baseFont.getFamily(), 8, baseFont.getStyle());
  private static final Font font5 = new Font(baseFont.getFamily(), 5, baseFont.getStyle());

  private static int CELL_PADDING_WIDTH = 9;

  /**
   * Read and incremented by Watermark.onEndPage; generaterPDF resets it per document, so numbering
   * restarts when an instance is reused.
   */
  private int pageNumberForPDF;

  private Context context;

  /**
   * The context supplies resources and preferences for every later step, so a null context is
   * rejected here rather than failing midway through a document.
   */
  public ReportPDFGenerator(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("The context shoud be not null!");
    }
    this.context = context;
  }

  /**
   * type picks layout variants: types 3 and 6 get a blank box instead of the do-it section and a
   * different caption. picNumber sets the page count. withPhotos appends the photos and must not be
   * null, because it is unboxed. Returns false after a document or IO error, and then leaves no
   * file at pathName.
   */
  public boolean generaterPDF(int type, Report report, ReportLabel label, String pathName,
      int picNumber, Boolean withPhotos) {
    // Becomes true only after the last element is added; the finally block uses it to decide
    // whether to delete the partial file.
    boolean written = false;
    Document document = new Document(PageSize.A4);
    // The true flag makes iText append the page number after the phrase. The footer is set before
    // open() so the first page carries it too.
    HeaderFooter footer = new HeaderFooter(new Phrase("Page: ", baseFont), true);
    footer.setBorder(Rectangle.NO_BORDER);
    document.setFooter(footer);
    try {
      // A path that cannot be opened throws FileNotFoundException, an IOException, so it goes to
      // the catch below and the method returns false.
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pathName));

      // Registered before open() so onEndPage fires for every page, including the first.
      writer.setPageEvent(new Watermark());

      pageNumberForPDF = 1;
      document.open();
      // Maps the photo count to a page count: 0 gives 1, 1 or 2 (and any negative value) give 2, 3
      // gives 3. Values above 3 leave the count unchanged.
      if (picNumber == 0) {
        document.setPageCount(1);
      } else if (picNumber <= 2) {
        document.setPageCount(2);
      } else if (picNumber == 3) {
        document.setPageCount(3);
      }

      // A4 is 595 points wide, so the tables get 595 - 72 = 523 points. Locking the width makes
      // each table use this exact total.
      float tableWith = document.getPageSize().getWidth() - 72;

      // Relative widths 25:9 split 523 points into about 385 for the title and 138 for the logo.
      PdfPTable table0 = new PdfPTable(new float[] {25, 9});
      table0.setTotalWidth(tableWith);
      table0.setLockedWidth(true);
      Phrase phrase = new Phrase(label.getTitle(), boldFont22);

      PdfPCell cell = new PdfPCell(phrase);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
      table0.addCell(cell);
      // The logo is decoded from a drawable and re-encoded as PNG. PdfPCell(img, true) scales it
      // to fit its cell.
      Image img = Image.getInstance(getImageStream(context.getResources(), R.drawable.logo300)
          .toByteArray());
      PdfPCell cell1 = new PdfPCell(img, true);
      cell1.setPadding(CELL_PADDING_WIDTH);
      cell1.setBorder(Rectangle.NO_BORDER);
      table0.addCell(cell1);
      document.add(table0);

      // The six cells below fill three rows in the order added: date and reporter, location and
      // department, incident and project.
      PdfPTable table = new PdfPTable(2);
      table.setTotalWidth(tableWith);
      table.setLockedWidth(true);

      Phrase phrase1 = new Phrase();
      phrase1.add(new Chunk(context.getResources().getString(R.string.date) + " : ", boldFont10));
      phrase1.add(new Chunk(report.getDate(), font10));
      PdfPCell cell2 = new PdfPCell(phrase1);
      cell2.setPadding(CELL_PADDING_WIDTH);
      table.addCell(cell2);

      Phrase phrase2 = new Phrase();
      phrase2.add(new Chunk(context.getResources().getString(R.string.ReportBy) + " : ", boldFont10));
      
      // The reporter name comes from the current preference settings, not from the Report. The
      // same helper is reused later for the photo checks.
      SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
      String name = sph.getValue(SharedPreferencesHelper.SETTING_FIRST_NAME) + " " + sph.getValue(SharedPreferencesHelper.SETTING_LAST_NAME);

      phrase2.add(new Chunk(name, font10));
      PdfPCell cell3 = new PdfPCell(phrase2);
      cell3.setPadding(CELL_PADDING_WIDTH);
      table.addCell(cell3);

      Phrase phrase3 = new Phrase();
      phrase3.add(new Chunk(context.getResources().getString(R.string.location) + " : ", boldFont10));
      phrase3.add(new Chunk(report.getLocationStr(), font10));
      PdfPCell cell4 = new PdfPCell(phrase3);
      cell4.setPadding(CELL_PADDING_WIDTH);
      table.addCell(cell4);

      Phrase phrase4 = new Phrase();
      phrase4.add(new Chunk(context.getResources().getString(R.string.department).trim() + " : ", boldFont10));
      phrase4.add(new Chunk(report.getDepartment(), font10));
      PdfPCell cell5 = new PdfPCell(phrase4);
      cell5.setPadding(CELL_PADDING_WIDTH);
      table.addCell(cell5);

      Phrase phrase5 = new Phrase();
      phrase5.add(new Chunk(label.getIncident() + " : ", boldFont10));
      phrase5.add(new Chunk(report.getTypeOfIncident(), font10));
      PdfPCell cell6 = new PdfPCell(phrase5);
      cell6.setPadding(CELL_PADDING_WIDTH);
      table.addCell(cell6);

      Phrase phrase6 = new Phrase();
      phrase6.add(new Chunk(label.getProjectName() + " : ", boldFont10));
      phrase6.add(new Chunk(report.getProjectName(), font10));
      PdfPCell cell7 = new PdfPCell(phrase6);
      cell7.setPadding(CELL_PADDING_WIDTH);
      table.addCell(cell7);

      document.add(table);

      document.add(new Paragraph("  "));
      PdfPTable table2 = new PdfPTable(1);
      table2.setTotalWidth(tableWith);
      table2.setLockedWidth(true);

      Phrase phrase7 = new Phrase();
      phrase7.add(new Chunk(label.getDesc(), boldFont10));
      phrase7.add(new Chunk("\n\n"));
      // Newlines in the user text are flattened to spaces. If getDesc() returns null, replace
      // throws a NullPointerException. Only DocumentException and IOException are caught, so it
      // propagates after the finally block has closed the document and deleted the file.
      phrase7.add(new Chunk(report.getDesc().replace("\n", " "), font10));
      PdfPCell cell8 = new PdfPCell(phrase7);
      cell8.setPadding(CELL_PADDING_WIDTH);
      table2.addCell(cell8);

      Phrase phrase8 = new Phrase();
      // Types 3 and 6 get four blank lines here instead of the do-it caption and text.
      if (type == 6 || type == 3) {
        phrase8.add(new Chunk("\n\n\n\n"));
      } else {
        phrase8.add(new Chunk(label.getDoIt(), boldFont10));
        phrase8.add(new Chunk("\n\n"));
        phrase8.add(new Chunk(report.getDoIt().replace("\n", " "), font10));
      }

      PdfPCell cell9 = new PdfPCell(phrase8);
      cell9.setPadding(CELL_PADDING_WIDTH);
      table2.addCell(cell9);

      document.add(table2);

      document.add(new Paragraph(" "));
      Phrase phrase9 = new Phrase(context.getResources().getString(R.string.pdf10), boldFont12);
      document.add(phrase9);

      // Three rows: cell10 spans both columns, cell11 and cell12 sit side by side, and cell13
      // spans both. The trailing newline chunks give each box empty height to write in.
      PdfPTable table3 = new PdfPTable(2);
      table3.setTotalWidth(tableWith);
      table3.setLockedWidth(true);

      phrase8 = new Phrase();
      if (type == 3 || type == 6) {
        phrase8.add(new Chunk(context.getResources().getString(R.string.pdf12), boldFont10));
      } else {
        phrase8.add(new Chunk(context.getResources().getString(R.string.pdf1), boldFont10));
      }
      phrase8.add(new Chunk("\n\n\n\n\n\n\n\n"));
      PdfPCell cell10 = new PdfPCell(phrase8);
      cell10.setColspan(2);
      cell10.setPadding(CELL_PADDING_WIDTH);
      table3.addCell(cell10);

      Phrase phrase10 = new Phrase();
      phrase10.add(new Chunk(context.getResources().getString(R.string.pdf2), boldFont10));
      phrase10.add(new Chunk("\n\n\n\n"));
      PdfPCell cell11 = new PdfPCell(phrase10);
      cell11.setPadding(CELL_PADDING_WIDTH);
      table3.addCell(cell11);

      Phrase phrase11 = new Phrase();
      phrase11.add(new Chunk(context.getResources().getString(R.string.pdf3), boldFont10));
      phrase11.add(new Chunk("\n\n\n\n"));
      PdfPCell cell12 = new PdfPCell(phrase11);
      cell12.setPadding(CELL_PADDING_WIDTH);
      table3.addCell(cell12);

      Phrase phrase12 = new Phrase();
      phrase12.add(new Chunk(context.getResources().getString(R.string.pdf4), boldFont10));
      phrase12.add(new Chunk("\n\n\n\n\n\n\n\n"));
      PdfPCell cell13 = new PdfPCell(phrase12);
      cell13.setColspan(2);
      cell13.setPadding(CELL_PADDING_WIDTH);
      table3.addCell(cell13);

      document.add(table3);

      document.add(new Paragraph("  "));

      // Five columns: label, line, narrow spacer, label, line. The default cell has only a bottom
      // border, so every cell added through addCell(Phrase) becomes an underlined blank to sign
      // on. Cells built explicitly set NO_BORDER. A five-column gap row in 5-point type separates
      // the two signature rows.
      PdfPTable signTable = new PdfPTable(new float[] {2, 2, 0.5f, 2, 2});
      signTable.getDefaultCell().setBorder(Rectangle.BOTTOM);
      signTable.setTotalWidth(tableWith);
      signTable.setLockedWidth(true);
      signTable.setHorizontalAlignment(Element.ALIGN_LEFT);
      PdfPCell pdfPCell4 = new PdfPCell(new Phrase(context.getResources().getString(R.string.pdf5), boldFont10));
      pdfPCell4.setBorder(Rectangle.NO_BORDER);
      pdfPCell4.setVerticalAlignment(Element.ALIGN_BOTTOM);
      signTable.addCell(pdfPCell4);

      signTable.addCell(new Phrase("\n", font8));
      PdfPCell pdfPCell6 = new PdfPCell(new Phrase("  ", boldFont10));
      pdfPCell6.setBorder(Rectangle.NO_BORDER);
      pdfPCell6.setVerticalAlignment(Element.ALIGN_BOTTOM);
      signTable.addCell(pdfPCell6);

      PdfPCell pdfPCell7 = new PdfPCell(new Phrase(context.getResources().getString(R.string.pdf6), boldFont10));
      pdfPCell7.setBorder(Rectangle.NO_BORDER);
      pdfPCell7.setVerticalAlignment(Element.ALIGN_BOTTOM);
      signTable.addCell(pdfPCell7);

      signTable.addCell(new Phrase("\n", font8));
      PdfPCell pdfPCell10 = new PdfPCell(new Phrase("  ", font5));
      pdfPCell10.setColspan(5);
      pdfPCell10.setBorder(Rectangle.NO_BORDER);
      signTable.addCell(pdfPCell10);

      PdfPCell pdfPCell11 = new PdfPCell(new Phrase(context.getResources().getString(R.string.pdf7), boldFont10));
      pdfPCell11.setBorder(Rectangle.NO_BORDER);
      pdfPCell11.setVerticalAlignment(Element.ALIGN_BOTTOM);
      signTable.addCell(pdfPCell11);

      signTable.addCell(new Phrase("\n", font10));
      PdfPCell pdfPCell13 = new PdfPCell(new Phrase("  ", boldFont10));
      pdfPCell13.setBorder(Rectangle.NO_BORDER);
      pdfPCell13.setVerticalAlignment(Element.ALIGN_BOTTOM);
      signTable.addCell(pdfPCell13);
      
      PdfPCell pdfPCell14 = new PdfPCell(new Phrase(context.getResources().getString(R.string.pdf8), boldFont10));
      pdfPCell14.setBorder(Rectangle.NO_BORDER);
      pdfPCell14.setVerticalAlignment(Element.ALIGN_BOTTOM);
      signTable.addCell(pdfPCell14);

      signTable.addCell(new Phrase("\n", font10));

      document.add(signTable);

      document.add(new Paragraph("  "));

      // A fresh local font, so setting it red does not change the shared static fonts.
      Font font = new Font(baseBoldFont.getFamily(), 9, baseBoldFont.getStyle());
      font.setColor(Color.RED);
      document.add(new Paragraph(context.getResources().getString(R.string.pdf9), font));

      if (withPhotos) {
        document.add(new Paragraph(" \n\n"));
        String mBaseFolderPath = CommonUtil.getDefaultCaremaPath();
        
        // The two thin side columns of blank cells centre each photo in the wide middle column.
        // Each included photo adds a full row of three cells, so the rows stay complete.
        PdfPTable table9 = new PdfPTable(new float[] {0.2f, 2, 0.2f});

        PdfPCell blankCell = new PdfPCell(new Phrase(" ", boldFont10));
        blankCell.setBorder(Rectangle.NO_BORDER);

        Image image;
        // A photo is included only when the preference key for its slot and type holds a non-empty
        // value. The image itself is read from a fixed file name built from slot and type: for
        // slot 1 and type 4 that is "hseq14.jpg". A missing file raises IOException, and the
        // method returns false.
        if (!sph.getValue(SharedPreferencesHelper.PIC_PATH1 + type).equals("")) {
          image = Image.getInstance(mBaseFolderPath + "hseq1" + type + ".jpg");
          table9.addCell(blankCell);
          PdfPCell cell14 = new PdfPCell(image, true);
          cell14.setPadding(3);
          cell14.setBorder(Rectangle.NO_BORDER);
          cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
          table9.addCell(cell14);
          table9.addCell(blankCell);
        }

        if (!sph.getValue(SharedPreferencesHelper.PIC_PATH2 + type).equals("")) {
          image = Image.getInstance(mBaseFolderPath + "hseq2" + type + ".jpg");
          table9.addCell(blankCell);
          PdfPCell cell14 = new PdfPCell(image, true);
          cell14.setPadding(3);
          cell14.setBorder(Rectangle.NO_BORDER);
          cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
          table9.addCell(cell14);
          table9.addCell(blankCell);
        }

        if (!sph.getValue(SharedPreferencesHelper.PIC_PATH3 + type).equals("")) {
          image = Image.getInstance(mBaseFolderPath + "hseq3" + type + ".jpg");
          table9.addCell(blankCell);
          PdfPCell cell14 = new PdfPCell(image, true);
          cell14.setPadding(3);
          cell14.setBorder(Rectangle.NO_BORDER);
          cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
          table9.addCell(cell14);
          table9.addCell(blankCell);
        }
        document.add(table9);
      }
      written = true;
    } catch (DocumentException de) {
      // Errors are only printed; the caller learns of them through the false return and the
      // deleted file.
      System.err.println(de.getMessage());
    } catch (IOException ioe) {
      System.err.println(ioe.getMessage());
    } finally {
      // Closed in finally so the file is released after any error; a failed file is removed.
      document.close();
      if (!written) {
        new File(pathName).delete();
      }
    }
    return written;
  }

  /**
   * A non-static inner class, so it can read the outer context and page counter.
   */
  class Watermark extends PdfPageEventHelper {
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
      try {
        // Drawn under the page content, centred at x=290 and y=18 points near the bottom edge. The
        // counter is incremented after drawing, so the first page shows 1.
        ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER,
            new Phrase(String.valueOf(pageNumberForPDF), boldFont12), 290, 18, 0);
        pageNumberForPDF++;

        // The watermark drawable is decoded and encoded again for each of the two copies on every
        // page. Both copies sit at x=180, one at y=500 and one at y=200.
        Image imageWatermark = Image.getInstance(getImageStream(context.getResources(),
            R.drawable.logo_watermark).toByteArray());
        imageWatermark.setAbsolutePosition(180, 500);
        writer.getDirectContentUnder().addImage(imageWatermark);

        Image imageWatermark2 = Image.getInstance(getImageStream(context.getResources(),
            R.drawable.logo_watermark).toByteArray());
        imageWatermark2.setAbsolutePosition(180, 200);
        writer.getDirectContentUnder().addImage(imageWatermark2);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Decodes the drawable into a Bitmap and compresses it as PNG, which is lossless, so the quality
   * value 100 has no effect. Callers take the bytes with toByteArray(). If the resource cannot be
   * decoded, bitmap is null and compress throws.
   */
  private static ByteArrayOutputStream getImageStream(Resources res, int id) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    Bitmap bitmap = BitmapFactory.decodeResource(res, id);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    return stream;
  }

}
