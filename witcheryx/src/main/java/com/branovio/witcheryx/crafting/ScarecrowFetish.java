/*
 * Builds an armor stand item named "Scarecrow Fetish" in white, registers a shaped crafting recipe
 * that yields it, then stores it in Items' custom item list and its SCARECROW_FETISH field.
 */
package com.branovio.witcheryx.crafting;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class ScarecrowFetish {
    public static void setupRecipe() {

        ItemStack fetish = new ItemStack(Material.ARMOR_STAND);
        ItemMeta im = fetish.getItemMeta();
        im.setDisplayName(ChatColor.WHITE + "Scarecrow Fetish");
        fetish.setItemMeta(im);

        ShapedRecipe bis = new ShapedRecipe(fetish);

        // Rows run top to bottom: wool in the four corners, a jack-o'-lantern top centre, sticks
        // at the middle sides and bottom centre, and string in the middle.
        bis.shape("WLW", "STS", "WSW");
        bis.setIngredient('W', Material.WOOL);
        bis.setIngredient('L', Material.JACK_O_LANTERN);
        bis.setIngredient('S', Material.STICK);
        bis.setIngredient('T', Material.STRING);

        Bukkit.addRecipe(bis);

        // Each call adds another entry to the list.
        Items.CustomItems.add(fetish);
        Items.SCARECROW_FETISH = fetish;
    }
}
