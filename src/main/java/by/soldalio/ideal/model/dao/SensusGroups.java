/*
 * Wraps the group list for Simple XML. inline = true puts each group element straight under the
 * groups element, and Sensus iterates the list returned here.
 */
package by.soldalio.ideal.model.dao;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class SensusGroups {
    @ElementList(entry = "group", inline = true, required = true)
    private List<SensusGroup> groups;

    public SensusGroups() {
    }

    public SensusGroups(List<SensusGroup> groups) {
        this.groups = groups;
    }

    public List<SensusGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<SensusGroup> groups) {
        this.groups = groups;
    }
}
