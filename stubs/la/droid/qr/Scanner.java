// Stand-in for the QR Droid app, which the app hands a scan with the action la.droid.qr.scan. It
// decodes the camera picture as the ZXing stand-in does and answers the code under
// la.droid.qr.result.
package la.droid.qr;

public class Scanner extends com.google.zxing.client.android.Scanner {
    @Override
    protected String resultExtra() {
        return "la.droid.qr.result";
    }
}
