// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A written book's title, author and pages. */
public class BookMeta extends ItemMeta {

	private String title;
	private String author;
	private List<String> pages = new ArrayList<>();

	public boolean hasTitle() {
		return title != null;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns true for any title, unlike Bukkit, which returns false and keeps the old title when
	 * the new one is too long.
	 */
	public boolean setTitle(String title) {
		this.title = title;
		return true;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public List<String> getPages() {
		return new ArrayList<>(pages);
	}

	public void setPages(List<String> pages) {
		this.pages = new ArrayList<>(pages);
	}

	@Override
	public BookMeta clone() {
		BookMeta m = (BookMeta) super.clone();
		m.pages = getPages();
		return m;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(title, ((BookMeta) o).title) && Objects.equals(author, ((BookMeta) o).author)
				&& pages.equals(((BookMeta) o).pages);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), title, author, pages);
	}
}
