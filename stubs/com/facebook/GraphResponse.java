// Stand-in for the reply to a Facebook Graph request; the caller reads only the JSON object.
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
