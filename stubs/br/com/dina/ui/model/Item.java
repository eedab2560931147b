// Stand-in for the UITableView library, which no registry serves: one row's title and summary.
package br.com.dina.ui.model;

public class Item {
    private final String title;
    private String summary;

    public Item(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
