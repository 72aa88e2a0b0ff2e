// Stand-in for the camera fragment's settings. There is no camera to choose, so the choice is not kept.
package com.github.florent37.camerafragment.configuration;

public final class Configuration {
    public static final class Builder {
        public Builder setCamera(int camera) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
