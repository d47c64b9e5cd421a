// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/** Up to nine ingredients in any place. */
public class ShapelessRecipe extends Recipe {

	private final List<ItemStack> ingredients = new ArrayList<>();

	public ShapelessRecipe(ItemStack result) {
		super(result);
	}

	public ShapelessRecipe addIngredient(Material ingredient) {
		return addIngredient(1, ingredient);
	}

	public ShapelessRecipe addIngredient(int count, Material ingredient) {
		if (ingredients.size() + count > 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
		for (int i = 0; i < count; i++) ingredients.add(new ItemStack(ingredient, 1));
		return this;
	}

	public List<ItemStack> getIngredientList() {
		List<ItemStack> copy = new ArrayList<>();
		for (ItemStack i : ingredients) copy.add(i.clone());
		return copy;
	}
}
