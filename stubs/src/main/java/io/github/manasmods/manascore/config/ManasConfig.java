// Stand-in for ManasCore's ManasConfig: the base of a mod's config object (its public fields are the options).
package io.github.manasmods.manascore.config;

public abstract class ManasConfig {
}
