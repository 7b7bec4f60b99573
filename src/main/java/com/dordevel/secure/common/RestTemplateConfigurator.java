/*
 * Builds the single RestTemplate bean on a pooled Apache HttpClient, so REST calls share up to 400
 * connections and fail after 20-second connect or read waits.
 */
package com.dordevel.secure.common;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfigurator {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate(this.clientHttpRequestFactory());
    }

    private ClientHttpRequestFactory clientHttpRequestFactory() {
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();

        // Increase default max connection per route to 400
        connectionManager.setDefaultMaxPerRoute(400);
        // Increase max total connection to 400
        connectionManager.setMaxTotal(400);

        // Suppresses the deprecation warning for the DefaultHttpClient constructor, which takes
        // the pool so requests reuse its connections.
        @SuppressWarnings("deprecation")
		DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager);

        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

        // Timeouts are in milliseconds: 20000 gives 20 seconds to open a connection and, on the
        // next line, 20 seconds of waiting for response data.
        clientHttpRequestFactory.setConnectTimeout(20000);
        clientHttpRequestFactory.setReadTimeout(20000);

        return clientHttpRequestFactory;
    }

}
