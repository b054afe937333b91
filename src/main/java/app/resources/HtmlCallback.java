/*
 * One method, so an anonymous class or lambda can serve.
 */
package app.resources;

/** Receives the page text fetched by a PageFetchTask. */
public interface HtmlCallback {
    void loadHtml(String pageContent);
}
