package com.welvetec.opendoor.module.http.api;

public abstract class ServerConfig {
    /**
     * v2 calls go to baseUrl; v4 calls and uploadUserPassListV4 go to alternateUrl. Paths are
     * appended to these hosts, so none may end in "/".
     */
    public enum Environment {
        API("https://portal.example", "https://portal.example"),
        QA("https://qa.portal.example", "https://qa.portal.example"),
        DEV("http://192.168.56.101:8000", "http://10.39.251.122");

        private String baseUrl;
        private String alternateUrl;

        Environment(String baseUrl, String alternateUrl) {
            this.baseUrl = baseUrl;
            this.alternateUrl = alternateUrl;
        }

        public String getBaseUrl() {
            return withBackend(baseUrl);
        }

        public String getAlternateUrl() {
            return withBackend(alternateUrl);
        }

        /**
         * The system property backend.url (e.g. http://127.0.0.1:8080), read at each call, replaces
         * the scheme, host and port of url and keeps its path. Unset, url is returned as it is.
         */
        private static String withBackend(String url) {
            String backend = System.getProperty("backend.url");
            if (backend == null || backend.isEmpty()) {
                return url;
            }
            java.net.URI target = java.net.URI.create(backend);
            return target.getScheme() + "://" + target.getRawAuthority() + java.net.URI.create(url).getRawPath();
        }
    }

    protected Environment environment = Environment.QA;

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
