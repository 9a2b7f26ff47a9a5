/*
 * Level record whose semicolon-separated requirements string getParts() turns into Skill objects.
 */
package com.g.entity;

public final class LevelInfo {
    public int count;
    public int cost;
    public String requirements;
    public String name;
    public String description;
    public int id;
    public int level;

    public final Skill[] getParts() {
        // A null or empty string returns null rather than an empty array, and "a;b" yields two
        // Skills.
        if (this.requirements != null && this.requirements.length() > 0) {
            String[] parts = Util.split(this.requirements, ";");
            Skill[] skills = new Skill[parts.length];
            int i;
            for (i = 0; i < parts.length; ++i) {
                skills[i] = new Skill(parts[i]);
            }
            return skills;
        }
        return null;
    }
}
