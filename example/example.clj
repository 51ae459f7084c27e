;; The three compiled proxy classes, each made by its library's own proxy form and run by its real host.
;; Run with: mvn -B -q test-compile exec:java

(ns ring.adapter.jetty
  (:import (org.eclipse.jetty.server.handler AbstractHandler)))

;; ring's Jetty handler: answers each request through its "handle" fn.
(def handler
  (proxy [AbstractHandler] []
    (handle [target base-request request response]
      (.write (.getWriter response) (str "hello " (.getParameter request "name") " at " target))
      (.setHandled base-request true))))

(ns clj-http.conn-mgr
  (:import (clj_http.conn_mgr ReuseableAsyncConnectionManager)
           (org.apache.http.impl.nio.conn PoolingNHttpClientConnectionManager)
           (org.apache.http.impl.nio.reactor DefaultConnectingIOReactor)))

;; clj-http's reusable async connection manager: the pool under an HttpAsyncClient.
(def manager
  (proxy [PoolingNHttpClientConnectionManager ReuseableAsyncConnectionManager] [(DefaultConnectingIOReactor.)]))

(ns example
  (:require [clojure.tools.logging :as log])
  (:import (java.net InetSocketAddress)
           (org.apache.http.client.methods HttpGet)
           (org.apache.http.impl.nio.client HttpAsyncClients)
           (org.apache.http.util EntityUtils)
           (org.eclipse.jetty.server Server)))

(let [server (doto (Server. (InetSocketAddress. "127.0.0.1" 0))
               (.setHandler ring.adapter.jetty/handler)
               (.start))
      port (.getLocalPort (first (.getConnectors server)))
      client (-> (HttpAsyncClients/custom) (.setConnectionManager clj-http.conn-mgr/manager) (.build))]
  (try
    (.start client)
    (doseq [path ["/first?name=ada" "/second?name=alan"]]
      (let [response (.get (.execute client (HttpGet. (str "http://127.0.0.1:" port path)) nil))]
        (println (.getStatusCode (.getStatusLine response)) (EntityUtils/toString (.getEntity response)))))
    (println "pool:" (str (.getTotalStats clj-http.conn-mgr/manager)))
    (finally
      (.close client)
      (.stop server))))

;; tools.logging's log stream: lines printed to System.out and System.err come out as log records.
(log/info "capturing System.out and System.err")
(log/log-capture! "example")
(try
  (.println System/out "a line printed to System.out")
  (.println System/err "a line printed to System.err")
  (finally
    (log/log-uncapture!)))
