/*
 * Registers two furnace recipes that smelt the configured mandrake and belladonna materials into
 * seed stacks renamed in white text, and stores those seeds plus renamed root and lily stacks in
 * the static Items fields. The source materials come from the names FileHandler.reload loads, so
 * reload must run before setupRecipes.
 */
package com.branovio.witcheryx.smelting;

import com.branovio.witcheryx.crafting.Items;
import com.branovio.witcheryx.util.FileHandler;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Seeds {
    public void setupRecipes() {
        ItemStack mseeds = new ItemStack(Material.SEEDS);
        ItemMeta mim = mseeds.getItemMeta();
        mim.setDisplayName(ChatColor.WHITE + "Mandrake Seeds");
        mseeds.setItemMeta(mim);
        // The seed stack is the recipe's result and the configured mandrake material is its input,
        // so smelting the root yields the named seeds.
        FurnaceRecipe mseed = new FurnaceRecipe(mseeds, FileHandler.getMandrake());
        Bukkit.addRecipe(mseed);
        Items.MANDRAKE_SEEDS = mseeds;
        Items.MANDRAKE = new ItemStack(FileHandler.getMandrake());
        ItemMeta MandrakeMeta = Items.MANDRAKE.getItemMeta();
        MandrakeMeta.setDisplayName(ChatColor.WHITE + "Mandrake Root");
        Items.MANDRAKE.setItemMeta(MandrakeMeta);
        
        ItemStack bseeds = new ItemStack(Material.SEEDS);
        ItemMeta bim = bseeds.getItemMeta();
        bim.setDisplayName(ChatColor.WHITE + "Belladonna Seeds");
        bseeds.setItemMeta(bim);
        FurnaceRecipe bseed = new FurnaceRecipe(bseeds, FileHandler.getBelladonna());
        Bukkit.addRecipe(bseed);
        Items.BELLADONNA_SEEDS = bseeds;
        // The lily stack uses the same configured material as the belladonna recipe's input, so
        // the smeltable item and Items.BELLADONNA share a material.
        Items.BELLADONNA = new ItemStack(FileHandler.getBelladonna());
        ItemMeta BelladonnaMeta = Items.BELLADONNA.getItemMeta();
        BelladonnaMeta.setDisplayName(ChatColor.WHITE + "Belladonna Lily");
        Items.BELLADONNA.setItemMeta(BelladonnaMeta);
    }
}
