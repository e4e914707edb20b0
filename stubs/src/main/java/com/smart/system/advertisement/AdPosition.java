// Stand-in for the ad SDK's requested ad size (dp); AdBaseView sizes itself from it.
package com.smart.system.advertisement;

public class AdPosition {
    private final int width;
    private final int height;

    private AdPosition(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdPosition build() {
            return new AdPosition(width, height);
        }
    }
}
