/*
 * Maps the priv_peers JSON-RPC call: Request sends the method with an empty params array, and
 * Response deserializes the result array into a list of AionPeer objects. Each AionPeer nests an
 * AionPeerNetwork under its network key. Jackson binds each JSON property by the name in its
 * annotation. Unlike PrivShortStats, these classes carry no ignoreUnknown annotation, so whether
 * extra reply fields are tolerated depends on the ObjectMapper settings.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PrivPeers {

    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params;

        public Request() {
            super("priv_peers");
            // An empty array serializes as [], so the params key is written with no entries rather
            // than as null.
            params = new String[0];
        }
    }

    /**
     * Wraps the network object of one peer; only remoteAddress is bound from it.
     */
    public static class AionPeerNetwork {
        @JsonProperty("remoteAddress")
        public String remoteAddress;

        public String getRemoteAddress() { return this.remoteAddress; }
        public void setRemoteAddress(String remoteAddress) { this.remoteAddress = remoteAddress; }
    }

    public static class AionPeer {
        /**
         * Bound as a long here, whereas PrivShortStats keeps its own totalDifficulty as a String.
         */
        @JsonProperty("totalDifficulty")
        private long totalDifficulty;
        @JsonProperty("latestTimestamp")
        private long latestTimestamp;
        @JsonProperty("idShort")
        private String idShort;
        @JsonProperty("latestTimestampUTC")
        private String latestTimestampUTC;
        @JsonProperty("blockNumber")
        private long blockNumber;
        @JsonProperty("version")
        private String version;
        @JsonProperty("network")
        private AionPeerNetwork network;

        public long getTotalDifficulty() { return totalDifficulty; }
        public void setTotalDifficulty(long totalDifficulty) { this.totalDifficulty = totalDifficulty; }

        public long getLatestTimestamp() { return latestTimestamp; }
        public void setLatestTimestamp(long latestTimestamp) { this.latestTimestamp = latestTimestamp; }

        public String getIdShort() { return idShort; }
        public void setIdShort(String idShort) { this.idShort = idShort; }

        public String getLatestTimestampUTC() { return latestTimestampUTC; }
        public void setLatestTimestampUTC(String latestTimestampUTC) { this.latestTimestampUTC = latestTimestampUTC; }

        public long getBlockNumber() { return blockNumber; }
        public void setBlockNumber(long blockNumber) { this.blockNumber = blockNumber; }

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }

        public AionPeerNetwork getNetwork() { return network; }
        public void setNetwork(AionPeerNetwork network) { this.network = network; }
    }

    public static class Response extends JsonRpcResponse {
        /**
         * The JSON key result maps to peers; the list stays null if the reply has no result key.
         */
        @JsonProperty("result")
        private List<AionPeer> peers;

        public List<AionPeer> getPeers() { return this.peers; }
        public void setPeers(List<AionPeer> peers) { this.peers = peers; }
    }
}
