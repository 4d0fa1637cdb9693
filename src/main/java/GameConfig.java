/*
 * Loads the two text scripts, first.bin and fee.bin, from the jar and turns each one into a header
 * of numeric style settings plus a list of text lines. Both loaders pass a single UTF string
 * through splitData, which also records page ends and marked lines as side effects. So textLines,
 * pageEnds and firstMarks are ready only after loadFirstData, and progressLines, feeMarks and
 * progressLine only after loadFeeData. isHighlighted reads those mark arrays, and clearData drops
 * them all along with the background image. accessRecord is a static record-store helper that the
 * constructor uses to restore smsState.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameConfig {
    GameCanvas canvas;
    MIDlet      midlet;
    /**
     * Holds the first byte of the "sms" record when one exists at construction; otherwise it keeps
     * its default of 0.
     */
    byte smsState;
    int          baseY;
    String[]     textLines;
    String[]     progressLines;
    int backgroundType; int fillRed; int fillGreen; int fillBlue; int pageType; int scrollStep;
    String       firstTitle;
    String       feeTitle;
    final String[] countNames = {
            "\u4E00", "\u4E8C", "\u4E09", "\u56DB",
            "\u4E94", "\u516D", "\u4E03", "\u516B",
            "\u4E5D", "\u5341"
    };
    int          textRed;
    int          textGreen;
    int          textBlue;
    int          progressRed;
    int          progressGreen;
    int          progressBlue;
    int          keyRed;
    int          keyGreen;
    int          keyBlue;
    int          progressX;
    int          progressY;
    int          progressSpacing;
    int          scrollY;
    int          shadowRed;
    int          shadowGreen;
    int          shadowBlue;
    int          lineHeight;
    int          textX;
    int          textY;
    Font         textFont;
    Font         progressFont;
    int          indent;
    int          page;
    int          progressIndent;
    /**
     * Indices into textLines at which pages end: one per '&' marker, plus a final negative entry
     * for the last page.
     */
    int[]        pageEnds;
    /**
     * textLines indices of fields that contained an '@', tested by isHighlighted in any mode other
     * than 2.
     */
    private int[] firstMarks;
    /**
     * progressLines indices of fields that contained an '@', tested by isHighlighted in mode 2.
     */
    private int[] feeMarks;
    int          progressLine;
    int          progressPos;
    int          firstLine = 0;

    public boolean loaded = false;
    Image        background;

    public GameConfig(MIDlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        baseY = 80;
        byte[] byArray;
        // A read call returns null when the store is empty or cannot be opened, and smsState then
        // stays 0.
        if ((byArray = GameConfig.accessRecord(true, null, "sms")) != null) {
            smsState = byArray[0];
        }
    }

    /**
     * Releases the loaded text, the mark arrays and the background; isHighlighted needs the
     * matching loader to run again before its next call.
     */
    void clearData() {
        background = null;
        textLines = null;
        progressLines = null;
        pageEnds = null;
        firstMarks = null;
        feeMarks = null;
    }

    void loadFirstData() {
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/first.bin"));

        try {
            // splitData also fills pageEnds and firstMarks, already shifted down by 13 so they
            // index textLines rather than the raw field list.
            String[] stringArray = splitData(dataInputStream.readUTF(), 1);
            // Header layout: fields 0-2 are the text colour, 3-5 the key colour, 6 a font size
            // code, 7-9 the shadow colour, 10 the line height, and 11-12 the text x and y. A
            // non-numeric field throws NumberFormatException, which this catch does not handle.
            textRed = Integer.parseInt(stringArray[0]);
            textGreen = Integer.parseInt(stringArray[1]);
            textBlue = Integer.parseInt(stringArray[2]);
            keyRed = Integer.parseInt(stringArray[3]);
            keyGreen = Integer.parseInt(stringArray[4]);
            keyBlue = Integer.parseInt(stringArray[5]);
            int n = Integer.parseInt(stringArray[6]);
            shadowRed = Integer.parseInt(stringArray[7]);
            shadowGreen = Integer.parseInt(stringArray[8]);
            shadowBlue = Integer.parseInt(stringArray[9]);
            lineHeight = Integer.parseInt(stringArray[10]);
            textX = Integer.parseInt(stringArray[11]);
            textY = Integer.parseInt(stringArray[12]);
            // Size code 2 picks the medium system font, 3 the large one, and any other value the
            // small one.
            switch (n) {
                case 2: {
                    textFont = Font.getFont(0, 0, 0);
                    break;
                }
                case 3: {
                    textFont = Font.getFont(0, 0, 16);
                    break;
                }
                default: {
                    textFont = Font.getFont(0, 0, 8);
                    break;
                }
            }
            // Width of one full-width character in this font, used as the indent unit.
            indent = textFont.stringWidth("\u4E00");
            // Scrolling starts at the text's top coordinate.
            scrollY = textY;

            // Drops the 13 header fields, so 20 raw fields give 7 text lines, in line with the 13
            // offset already applied to the marks.
            textLines = new String[stringArray.length - 13];
            for (int i = 0; i < textLines.length; ++i) {
                textLines[i] = stringArray[i + 13];
            }
            dataInputStream.close();
        } catch (IOException iOException) {
            IOException iOException2 = iOException;
            iOException.printStackTrace();
        }
    }

    /**
     * Same scheme as loadFirstData but with a seven-field header, so fee marks and progressLine are
     * offset by 7.
     */
    void loadFeeData() {
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/fee.bin"));
        try {
            String[] stringArray = splitData(dataInputStream.readUTF(), 2);
            // Header: fields 0-2 are the progress colour, 3-4 its position, 5 the spacing and 6
            // the font size code, mapped the same way as in the first script; text starts at field
            // 7.
            progressRed = Integer.parseInt(stringArray[0]);
            progressGreen = Integer.parseInt(stringArray[1]);
            progressBlue = Integer.parseInt(stringArray[2]);
            progressX = Integer.parseInt(stringArray[3]);
            progressY = Integer.parseInt(stringArray[4]);
            progressSpacing = Integer.parseInt(stringArray[5]);
            int n;
            switch (n = Integer.parseInt(stringArray[6])) {
                case 2: {
                    progressFont = Font.getFont(0, 0, 0);
                    break;
                }
                case 3: {
                    progressFont = Font.getFont(0, 0, 16);
                    break;
                }
                default: {
                    progressFont = Font.getFont(0, 0, 8);
                    break;
                }
            }
            progressIndent = progressFont.stringWidth("\u4E00");

            progressLines = new String[stringArray.length - 7];
            for (int i = 0; i < progressLines.length; ++i) {
                progressLines[i] = stringArray[i + 7];
            }
            dataInputStream.close();
        } catch (IOException iOException) {
            IOException iOException2 = iOException;
            iOException.printStackTrace();
        }
    }

    /**
     * Splits on '|' into fields and strips three marker characters, noting where each one fell.
     * '&' ends a page at the last completed field, '@' marks the field being collected, and '%'
     * (mode 2 only) records a cursor. Mode 1 stores page ends and marks shifted by 13, mode 2
     * stores marks shifted by 7, and any other mode only splits. The scratch arrays hold ten
     * markers of each kind. For example, "a|b|&c@d" yields the fields a, b and cd, a page end at
     * raw field 1 and a mark at raw field 2.
     */
    String[] splitData(String string, int n) {
        Object object = null;
        int[] nArray = new int[10];
        int[] nArray2 = new int[10];
        int n2 = 0;
        int n3 = 0;
        Vector<String> vector = new Vector<>();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) == '|') {
                vector.addElement(stringBuffer.toString());
                // The buffer is reused for every field, so it must be emptied before the next
                // field begins.
                stringBuffer.delete(0, stringBuffer.toString().length());
                continue;
            }
            if (string.charAt(i) == '&') {
                // Points at the last completed field, so a '&' placed right after a '|' ends the
                // page on the field before it.
                nArray[n2] = vector.size() - 1;
                ++n2;
                continue;
            }
            if (string.charAt(i) == '@') {
                // Points at the field still being collected, which completes at the next '|' or at
                // the end of the string.
                nArray2[n3] = vector.size();
                ++n3;
                continue;
            }
            // progressLine is the current field's index relative to progressLines, and progressPos
            // is the number of characters collected in it before the '%'. Example: '%' after "ab"
            // in raw field 9 gives progressLine 2 and progressPos 2.
            if (n == 2 && string.charAt(i) == '%') {
                progressLine = vector.size() - 7;
                progressPos = stringBuffer.length();
                continue;
            }
            stringBuffer.append(string.charAt(i));
        }
        // The final field has no trailing '|', so it is added here; an empty input still yields
        // one empty field.
        vector.addElement(stringBuffer.toString());
        String[] stringArray = new String[vector.size()];
        vector.copyInto(stringArray);
        switch (n) {
            case 1: {
                // The last page has no '&' marker. Its end is 0 - 13, and a negative end runs to the
                // end of the text.
                pageEnds = new int[n2 + 1];
                for (int i = 0; i < pageEnds.length; ++i) {
                    pageEnds[i] = (i < n2 ? nArray[i] : 0) - 13;
                }
                firstMarks = new int[n3];
                for (int i = 0; i < firstMarks.length; ++i) {
                    firstMarks[i] = nArray2[i] - 13;
                }
                break;
            }
            case 2: {
                feeMarks = new int[n3];
                for (int i = 0; i < feeMarks.length; ++i) {
                    feeMarks[i] = nArray2[i] - 7;
                }
                break;
            }
        }
        return stringArray;
    }

    /**
     * Draws the outline colour (n7, n8, n9) one pixel left, up, right and below the point n, n2,
     * then the fill colour (n4, n5, n6) last so it sits on top. n3 is the anchor, for example 36,
     * BOTTOM|LEFT.
     */
    static void drawOutlinedString(Graphics graphics, String string, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9) {
        graphics.setColor(n7, n8, n9);
        graphics.drawString(string, n - 1, n2, n3);
        graphics.drawString(string, n, n2 - 1, n3);
        graphics.drawString(string, n + 1, n2, n3);
        graphics.drawString(string, n, n2 + 1, n3);
        graphics.setColor(n4, n5, n6);
        graphics.drawString(string, n, n2, n3);
    }

    /**
     * Mode 2 searches feeMarks and any other mode searches firstMarks, reporting whether line
     * index n was marked with '@'. The matching loader must have run since clearData, or the array
     * is null.
     */
    boolean isHighlighted(int n, int n2) {
        if (n2 == 2) {
            for (int i = 0; i < feeMarks.length; ++i) {
                if (n != feeMarks[i]) continue;
                return true;
            }
            return false;
        }
        for (int i = 0; i < firstMarks.length; ++i) {
            if (n != firstMarks[i]) continue;
            return true;
        }
        return false;
    }

    /**
     * With roFlag true, returns record 1 of store strName, or null if the store is empty or the
     * access fails; opening with create set leaves an empty store behind. With roFlag false,
     * replaces the store's content with byArray and returns null, and a null byArray makes no
     * change. Every exception is swallowed.
     */
    static byte[] accessRecord(boolean roFlag, byte[] byArray, String strName) {
        byte[] byArray2 = null;
        if (byArray == null && !roFlag) {
            return null;
        }
        if (!roFlag) {
            try {
                // Deleting first leaves the reopened store empty, so the write normally goes
                // through addRecord. setRecord is reached only if the delete failed and the old
                // record remains; a missing store makes the delete throw, which is ignored.
                RecordStore.deleteRecordStore(strName);
            } catch (Exception exception) {
            }
        }
        try {
            RecordStore recordStore;
            if ((recordStore = RecordStore.openRecordStore(strName, true)).getNumRecords() == 0) {
                if (!roFlag) {
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
            } else if (roFlag) {
                byArray2 = recordStore.getRecord(1);
            } else {
                recordStore.setRecord(1, byArray, 0, byArray.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
        return byArray2;
    }
}
