/*
 * Required makes validation reject a note without text.
 */
package models;

import play.data.validation.Constraints;

public class Note {
	@Constraints.Required
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
