/*
 * Holds one menu entry's name, culoare string and category id; toString returns the name, so the
 * entity prints as its label.
 */
package ro.norvatia.stiripesurse.data;

public class MenuEntity {
	String nume, culoare;
    int id_categorie;

	public MenuEntity (String name, String culoare, int id) {
		this.nume = name;
		this.culoare = culoare;
		this.id_categorie = id;
	}
	
	public int getId() {
		return this.id_categorie;
	}
	
	public String getName() {
		return this.nume;
	}
	
	@Override
	public String toString() {
		return nume; // same as getName
	}
}
