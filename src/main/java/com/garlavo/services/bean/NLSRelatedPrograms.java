/*
 * Package-private serializable holder for three lists of NLSProgram, named similar, category and
 * keyword. Each getter returns the stored list reference exactly as it was set, and each list
 * stays null until its setter runs. The setters replace the reference and do not copy the list
 * passed in.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

class NLSRelatedPrograms implements Serializable {

    private static final long serialVersionUID = -5219605062828777752L;

   private List<NLSProgram> relatedSimilar;
   private List<NLSProgram> relatedCategory;
   private List<NLSProgram> relatedKeyword;

    public List<NLSProgram> getRelatedSimilar() {
        return relatedSimilar;
    }

    public void setRelatedSimilar(List<NLSProgram> relatedSimilar) {
        this.relatedSimilar = relatedSimilar;
    }

    public List<NLSProgram> getRelatedCategory() {
        return relatedCategory;
    }

    public void setRelatedCategory(List<NLSProgram> relatedCategory) {
        this.relatedCategory = relatedCategory;
    }

    public List<NLSProgram> getRelatedKeyword() {
        return relatedKeyword;
    }

    public void setRelatedKeyword(List<NLSProgram> relatedKeyword) {
        this.relatedKeyword = relatedKeyword;
    }
}
