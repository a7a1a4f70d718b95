package com.zalvono.dsmail;

import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco on this host (robolectric.properties names both shadows): Fresco's native libraries are
 * built for Android only, so here Fresco takes its own Java path, as a device without them would:
 * no native code (Java transcoder, decoder and filters) and Java buffer memory chunks instead of
 * native ones. The app's Fresco set-up is not changed.
 */
public final class FrescoJavaPath {
    private FrescoJavaPath() {
    }

    /** Fresco's switch for its native code, off. */
    @Implements(className = "com.facebook.imagepipeline.core.NativeCodeSetup", isInAndroidSdk = false)
    public static class NoNativeCode {
        @Implementation
        protected static boolean getUseNativeCode() {
            return false;
        }
    }

    /** The memory chunk type that an ImagePipelineConfig is built with: Java buffers. */
    @Implements(className = "com.facebook.imagepipeline.core.ImagePipelineConfig$Builder", isInAndroidSdk = false)
    public static class BufferMemory {
        @Implementation
        protected Integer getMemoryChunkType() {
            return MemoryChunkType.BUFFER_MEMORY;
        }
    }
}
