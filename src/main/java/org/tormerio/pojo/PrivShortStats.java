/*
 * Maps the priv_shortStats JSON-RPC call: Request sends only the method name, and Response binds
 * the result object into AionShortStats. AionShortStats nests AionShortStatsLocal under local and
 * AionShortStatsNetwork under network. Every reply class here ignores unknown JSON properties, so
 * fields the node sends beyond those declared are dropped instead of failing deserialization.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PrivShortStats {

    public static class Request extends JsonRpcRequest {

        /**
         * No params field is declared, so the serialized request carries only id, method and
         * jsonrpc, unlike PrivPeers, which sends an empty params array.
         */
        public Request() {
            super("priv_shortStats");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AionShortStatsLocal {
        /**
         * Kept as a String rather than a number, so callers must parse it themselves.
         */
        @JsonProperty("totalDifficulty")
        private String totalDifficulty;
        /**
         * A primitive long, so it reads 0 when the reply omits bestNumber.
         */
        @JsonProperty("bestNumber")
        private long bestNumber;
        @JsonProperty("bestBlockHash")
        private String bestBlockHash;

        public String getTotalDifficulty() { return totalDifficulty; }
        public void setTotalDifficulty(String totalDifficulty) { this.totalDifficulty = totalDifficulty; }

        public long getBestNumber() { return bestNumber; }
        public void setBestNumber(long bestNumber) { this.bestNumber = bestNumber; }

        public String getBestBlockHash() { return bestBlockHash; }
        public void setBestBlockHash(String bestBlockHash) { this.bestBlockHash = bestBlockHash; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AionShortStatsNetwork {
        /**
         * Read as a String, not a number, so callers must parse it to count peers.
         */
        @JsonProperty("peerCount")
        private String peerCount;

        public String getPeerCount() { return peerCount; }
        public void setPeerCount(String peerCount) { this.peerCount = peerCount; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AionShortStats {
        @JsonProperty("bootBlock")
        private String bootBlock;
        @JsonProperty("genesisHash")
        private String genesisHash;
        /**
         * This id belongs to the stats payload and is separate from the int envelope id in
         * JsonRpcResponse.
         */
        @JsonProperty("id")
        private String id;
        @JsonProperty("timestampUTC")
        private String timestampUTC;
        @JsonProperty("version")
        private String version;
        @JsonProperty("local")
        private AionShortStatsLocal local;
        /**
         * The numeric timestamp and the string timestampUTC are bound independently, with no check
         * that they agree.
         */
        @JsonProperty("timestamp")
        private long timestamp;
        @JsonProperty("network")
        private AionShortStatsNetwork network;

        public String getBootBlock() { return bootBlock; }
        public void setBootBlock(String bootBlock) { this.bootBlock = bootBlock; }

        public String getGenesisHash() { return genesisHash; }
        public void setGenesisHash(String genesisHash) { this.genesisHash = genesisHash; }

        public String getId() { return id;  }
        public void setId(String id) { this.id = id;  }

        public String getTimestampUTC() { return timestampUTC; }
        public void setTimestampUTC(String timestampUTC) { this.timestampUTC = timestampUTC; }

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }

        public AionShortStatsLocal getLocal() { return local; }
        public void setLocal(AionShortStatsLocal local) { this.local = local; }

        public long getTimestamp() { return timestamp; }
        public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

        public AionShortStatsNetwork getNetwork() { return network; }
        public void setNetwork(AionShortStatsNetwork network) { this.network = network; }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private AionShortStats result;

        public AionShortStats getResult() { return this.result; }
        public void setResult(AionShortStats result) { this.result = result; }
    }
}
