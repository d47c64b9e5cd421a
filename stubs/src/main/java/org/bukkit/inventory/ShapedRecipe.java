// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

/** Rows of ingredient keys; each key stands for a material with a data value. */
public class ShapedRecipe extends Recipe {

	private String[] rows;
	private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

	public ShapedRecipe(ItemStack result) {
		super(result);
	}

	public ShapedRecipe shape(String... rows) {
		this.rows = rows.clone();
		ingredients.clear();
		for (String row : rows) {
			for (char c : row.toCharArray()) ingredients.put(c, null);
		}
		return this;
	}

	public String[] getShape() {
		return rows.clone();
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		return setIngredient(key, ingredient, 0);
	}

	public ShapedRecipe setIngredient(char key, Material ingredient, int data) {
		if (!ingredients.containsKey(key)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
		ingredients.put(key, new ItemStack(ingredient, 1, (short) data));
		return this;
	}

	/** Each key of the shape with its ingredient, null for a key left empty. */
	public Map<Character, ItemStack> getIngredientMap() {
		Map<Character, ItemStack> copy = new LinkedHashMap<>();
		for (Map.Entry<Character, ItemStack> e : ingredients.entrySet()) {
			copy.put(e.getKey(), e.getValue() == null ? null : e.getValue().clone());
		}
		return copy;
	}
}
