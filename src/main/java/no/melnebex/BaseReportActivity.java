/*
 * Gives report-building activities a shared set of Times Roman fonts for PDF output, a helper that
 * turns a drawable resource into PNG bytes, and a page event that prints a running page number on
 * each page. Every sized font copies its family and style from baseFont or baseBoldFont and
 * changes only the size or colour. The page counter is an instance field that the inner Watermark
 * class reads and increments, and nothing here resets it.
 */
package no.melnebex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

import harmony.java.awt.Color;

public class BaseReportActivity extends BaseHSEQActivity{
	protected static final Font baseFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.NORMAL);
	/**
	 * Copies family and size from baseFont and switches only the style to bold; the bold variants
	 * below take their family and style from this font.
	 */
	protected static final Font baseBoldFont = new Font(baseFont.getFamily(), baseFont.getSize(), Font.BOLD);
	protected final Font boldFont22 = new Font(baseBoldFont.getFamily(), 22, baseBoldFont.getStyle());
	protected final Font boldFont16 = new Font(baseBoldFont.getFamily(), 16, baseBoldFont.getStyle());
	protected final Font boldFont12 = new Font(baseBoldFont.getFamily(), 12, baseBoldFont.getStyle());
	protected final Font boldFont10 = new Font(baseBoldFont.getFamily(), 10, baseBoldFont.getStyle());
	protected final Font font10 = new Font(baseFont.getFamily(), 10, baseFont.getStyle());
	protected final Font font8 = new Font(baseFont.getFamily(), 8, baseFont.getStyle());
	protected final Font font5 = new Font(baseFont.getFamily(), 5, baseFont.getStyle());
	protected final Font boldRedFont10 = new Font(baseBoldFont.getFamily(), 10, baseBoldFont.getStyle(), Color.RED);
	protected final Font fontBlue = new Font(baseFont.getFamily(), 10, baseFont.getStyle(), Color.BLUE);
	protected final Font fontRed = new Font(baseFont.getFamily(), 10, baseFont.getStyle(), Color.RED);

	
	
	/**
	 * Decodes the resource into a Bitmap, then writes it into the stream as PNG; PNG is lossless,
	 * so the quality argument of 100 has no effect.
	 */
	protected static ByteArrayOutputStream getImageStream(Resources res, int resourceId) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap bitmap = BitmapFactory.decodeResource(res,resourceId);
		bitmap.compress(Bitmap.CompressFormat.PNG , 100, stream);
		return stream;
	}
	/**
	 * Starts at 1 and is shared with Watermark, so it keeps counting across every page the outer
	 * instance renders.
	 */
	protected int pageNumberForPDF = 1;

	// Prints the running page number at the bottom of each PDF page
	public class Watermark extends PdfPageEventHelper {

        /**
         * The writer calls this as each page ends. It draws the number centred at x=290, y=18
         * points from the bottom-left with no rotation, on the layer under the page content.
         * Exceptions are printed rather than thrown, so a failure does not abort the PDF.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            try {
            

                ColumnText.showTextAligned(writer.getDirectContentUnder(),
                Element.ALIGN_CENTER, new Phrase("" + pageNumberForPDF, boldFont12), 290, 18, 0);

                pageNumberForPDF ++;

            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	}
}
