/*
 * Pairs an animal with two mutable flags; the constructor first sets both flags to false, then
 * overwrites them with the arguments.
 */
package flashy;

class SettingsHolder implements Marker4
{
    public boolean visible;
    final Animal animal;
    public boolean active;
    
    SettingsHolder(final Animal animal, final boolean active, final boolean visible) {
        this.animal = animal;
        this.active = false;
        this.visible = false;
        this.active = active;
        this.visible = visible;
    }
}
