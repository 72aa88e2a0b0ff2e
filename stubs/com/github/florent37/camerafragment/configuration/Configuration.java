// Stand-in for the camera fragment's settings: which camera to use.
package com.github.florent37.camerafragment.configuration;

public final class Configuration {
    private final int camera;

    private Configuration(int camera) {
        this.camera = camera;
    }

    public static final class Builder {
        private int camera;

        public Builder setCamera(int camera) {
            this.camera = camera;
            return this;
        }

        public Configuration build() {
            return new Configuration(camera);
        }
    }
}
