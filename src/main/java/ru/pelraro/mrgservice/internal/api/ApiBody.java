/*
 * A request body held in a byte array, written to the stream in one call from offset for length
 * bytes, with its own media type, which ConnectionInterceptor prefers for POST.
 */
package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.io.OutputStream;

public final class ApiBody extends HttpRequest.RequestBody {
        public final MediaType mediaType;
        public final int length;
        public final byte[] bytes;
        public final int offset;

        public ApiBody(MediaType mediaType, int length, byte[] data) {
            this.mediaType = mediaType;
            this.length = length;
            this.bytes = data;
            this.offset = 0;
        }

        @Override
        public final void writeTo(OutputStream outputStream) throws IOException {
            outputStream.write(this.bytes, this.offset, this.length);
        }
    }
