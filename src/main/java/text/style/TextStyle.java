/*
 * Holds an immutable set of text attributes created only through Builder: the setters fill the
 * builder's fields, and build copies them into a new TextStyle through the builder's
 * package-private static readers.
 */
package text.style;

import android.graphics.Typeface;

public final class TextStyle {
    private final boolean bold;
    private final int size;
    private final boolean italic;
    private final int lineHeight;
    private final Typeface typeface;
    private final boolean underlined;
    private final boolean strikethrough;
    private final int letterSpacing;

    /**
     * Package-private, so instances come from Builder.build in this package; fields are copied
     * once, so later builder changes do not affect a built style, though the Typeface is the same
     * object reference.
     */
    TextStyle(Builder builder) {
        this.bold = Builder.readBold(builder);
        this.size = Builder.readSize(builder);
        this.italic = Builder.readItalic(builder);
        this.lineHeight = Builder.readLineHeight(builder);
        this.typeface = Builder.readTypeface(builder);
        this.underlined = Builder.readUnderlined(builder);
        this.strikethrough = Builder.readStrikethrough(builder);
        this.letterSpacing = Builder.readLetterSpacing(builder);
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    public int getSize() {
        return this.size;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public boolean isBold() {
        return this.bold;
    }

    public final int getLetterSpacing() {
        return this.letterSpacing;
    }

    public final boolean isStrikethrough() {
        return this.strikethrough;
    }

    public final boolean isUnderlined() {
        return this.underlined;
    }

    /**
     * Not tied to one result: build can be called repeatedly, and each call snapshots the current
     * values. Unset values default to size 0, line height 1, letter spacing 0, every flag false
     * and a null typeface.
     */
    public static final class Builder {
        private Typeface typeface;
        private boolean bold = false;
        private int size = 0;
        private boolean italic = false;
        private int lineHeight = 1;
        private boolean underlined = false;
        private boolean strikethrough = false;
        private int letterSpacing = 0;

        /**
         * These static readers let the TextStyle constructor read private builder state without
         * public getters on Builder.
         */
        static int readLineHeight(Builder builder) {
            return builder.lineHeight;
        }

        static int readLetterSpacing(Builder builder) {
            return builder.letterSpacing;
        }

        static int readSize(Builder builder) {
            return builder.size;
        }

        static Typeface readTypeface(Builder builder) {
            return builder.typeface;
        }

        static boolean readStrikethrough(Builder builder) {
            return builder.strikethrough;
        }

        static boolean readItalic(Builder builder) {
            return builder.italic;
        }

        static boolean readBold(Builder builder) {
            return builder.bold;
        }

        static boolean readUnderlined(Builder builder) {
            return builder.underlined;
        }

        public TextStyle build() {
            return new TextStyle(this);
        }

        /**
         * Sets letter spacing and the strikethrough flag together; it is the only setter that
         * changes strikethrough, so a caller wanting strikethrough must also pass a spacing, such
         * as 0 to keep the default.
         */
        public Builder setSpacing(int letterSpacing, boolean strikethrough) {
            this.strikethrough = strikethrough;
            this.letterSpacing = letterSpacing;
            return this;
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public Builder setLineHeight(int lineHeight) {
            this.lineHeight = lineHeight;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setUnderlined(boolean underlined) {
            this.underlined = underlined;
            return this;
        }

        public Builder setItalic(boolean italic) {
            this.italic = italic;
            return this;
        }

        public Builder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }
    }
}
