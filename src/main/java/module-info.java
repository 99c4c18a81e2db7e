/**
 * Exports the API, its request and reply POJOs, the value types, the secret key and the util
 * package to other modules, and opens the POJOs to Jackson.
 */
module aion.base {
    requires static jsr305;
    requires com.fasterxml.jackson.databind;
    requires java.net.http;
    requires org.bouncycastle.provider;
    requires rlp;

    exports org.tormerio;
    exports org.tormerio.common.types;
    exports org.tormerio.common.utility.crypto;
    exports org.tormerio.pojo;
    exports org.tormerio.base.util;

    opens org.tormerio.pojo to com.fasterxml.jackson.databind;
}
