/*
 * Decodes WebVTT text bytes into a CueSubtitle. decode checks the header, skips the rest of the
 * header block, then classifies each following block by peeking at its first line. NOTE blocks are
 * skipped, STYLE blocks become CSS styles, and any other block is parsed as a cue using the styles
 * collected so far. Decoding ends with the cue list once the input runs out. The parse buffer is
 * one instance reset for each call.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class WebvttDecoder extends BaseSubtitleDecoder
{
    private final CssParser cssParser;
    private final ParsableBytes parsableBytes;

    public WebvttDecoder() {
        super("WebvttDecoder");
        this.parsableBytes = new ParsableBytes();
        this.cssParser = new CssParser();
    }

    // Returns 0 at end of input, 1 for a NOTE block, 2 for a STYLE block and 3 for a cue;
    // the read position is left unchanged.
    private static int nextBlockType(ParsableBytes data) {
        int type = -1;
        int position = 0;
        // The loop body always sets type, so it makes one pass.
        while (type == -1) {
            position = data.getPosition();
            String line = data.readLine();
            if (line == null) {
                type = 0;
            } else {
                if ("STYLE".equals(line)) {
                    type = 2;
                } else {
                    // STYLE must be the whole line, while NOTE only needs to be a prefix: "NOTE a
                    // comment" gives 1, but "STYLE " with a trailing space gives 3.
                    type = line.startsWith("NOTE") ? 1 : 3;
                }
            }
        }
        // Rewinding lets the block's handler read its first line again.
        data.setPosition(position);
        return type;
    }

    /**
     * Reads lines up to and including the next empty line, and stops at end of input too, since
     * isEmpty is true for null.
     */
    private static void skipBlock(ParsableBytes data) {
        do {
        } while (!TextUtils.isEmpty(data.readLine()));
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecodeException {
        this.parsableBytes.reset(data, size);
        List<CssStyle> styles = new ArrayList<>();
        try {
            ParserUtil.validateHeader(this.parsableBytes);
        } catch (ParserException e) {
            throw new SubtitleDecodeException(e);
        }
        // Skips the remaining header lines up to the first blank line.
        while (!TextUtils.isEmpty(this.parsableBytes.readLine())) {
        }
        List<CueInfo> cues = new ArrayList<>();
        while (true) {
            int nextBlockType = nextBlockType(this.parsableBytes);
            if (nextBlockType == 0) {
                return new CueSubtitle(cues);
            }
            if (nextBlockType == 1) {
                skipBlock(this.parsableBytes);
            } else if (nextBlockType == 2) {
                // Styles are accepted only while no cue has been collected, so later cues cannot
                // depend on a style that appears after earlier cues.
                if (!cues.isEmpty()) {
                    throw new SubtitleDecodeException("A style block was found after the first cue.");
                }
                // Consumes the STYLE line so that the CSS parser starts at the style body.
                this.parsableBytes.readLine();
                styles.addAll(this.cssParser.parseBlock(this.parsableBytes));
            } else if (nextBlockType == 3) {
                CueInfo cue = CueParser.parseCue(this.parsableBytes, styles);
                // Blocks that CueParser returns as null are dropped without ending the decode.
                if (cue != null) {
                    cues.add(cue);
                }
            }
        }
    }
}
