<?xml version="1.0" encoding="UTF-8"?>
<!--
	Print stylesheet (XSLT 1.0). Turns the document built by XmlUtils.secureTransformForPrint into
	XSL-FO for FOP: the quickie-home-inspection root written by XmlServices.writeXML, with the
	<print> element of PrintConfig.createElement appended under it, and the FopInfo summary column
	widths passed as parameters. PreparePrinting stores it encrypted in resources/printo.
-->
<xsl:stylesheet version="1.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:fo="http://www.w3.org/1999/XSL/Format">

	<!-- FopInfo widths of the category and item columns in the summary tables. -->
	<xsl:param name="safetyMaxCategoryWidth" select="'150pt'"/>
	<xsl:param name="safetyMaxItemWidth" select="'150pt'"/>
	<xsl:param name="unsatMaxCategoryWidth" select="'150pt'"/>
	<xsl:param name="unsatMaxItemWidth" select="'150pt'"/>

	<xsl:variable name="root" select="/quickie-home-inspection"/>
	<xsl:variable name="print" select="$root/print"/>
	<xsl:variable name="states" select="$root/item-states"/>

	<!-- Sections that get a page sequence besides the information pages. -->
	<xsl:variable name="sections" select="$root/category[name = $print/category/@name]
			| $root/custom-category[name = $print/custom-category/@name]
			| $root/safety-category[$print/safety-summary]
			| $root/unsat-category[$print/unsat-summary]
			| $root/appendix[image][$print/appendix]"/>

	<xsl:variable name="border-color">
		<xsl:choose>
			<xsl:when test="$print/@colored-border = 'black'">#000000</xsl:when>
			<xsl:when test="$print/@colored-border = 'burgundy'">#800020</xsl:when>
			<xsl:otherwise>#1f4e9a</xsl:otherwise>
		</xsl:choose>
	</xsl:variable>

	<!-- Transparency of the state highlighting, 0 (full color) to 100 (white). -->
	<xsl:variable name="transparency">
		<xsl:choose>
			<xsl:when test="number($print/@colored-state-opacity) = number($print/@colored-state-opacity)">
				<xsl:value-of select="number($print/@colored-state-opacity)"/>
			</xsl:when>
			<xsl:otherwise>0</xsl:otherwise>
		</xsl:choose>
	</xsl:variable>

	<xsl:template match="/">
		<fo:root font-family="Helvetica" font-size="9pt">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-width="8.5in" page-height="11in" margin="0.4in">
					<fo:region-body margin-top="1.25in" margin-bottom="0.35in">
						<!-- spec-summary false: the report is a draft. -->
						<xsl:if test="$print/@spec-summary = 'false'">
							<xsl:attribute name="background-image">url('secure:/draft')</xsl:attribute>
							<xsl:attribute name="background-repeat">no-repeat</xsl:attribute>
							<xsl:attribute name="background-position-horizontal">center</xsl:attribute>
							<xsl:attribute name="background-position-vertical">center</xsl:attribute>
							<xsl:attribute name="fox:background-image-width" namespace="http://xmlgraphics.apache.org/fop/extensions">400pt</xsl:attribute>
						</xsl:if>
					</fo:region-body>
					<fo:region-before extent="1.2in"/>
					<fo:region-after extent="0.3in"/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<xsl:if test="$print/@info = 'true'">
				<xsl:call-template name="info"/>
			</xsl:if>
			<xsl:apply-templates select="$sections"/>
			<!-- FOP needs at least one page sequence. -->
			<xsl:if test="not($print/@info = 'true') and not($sections)">
				<fo:page-sequence master-reference="page">
					<fo:flow flow-name="xsl-region-body">
						<fo:block/>
					</fo:flow>
				</fo:page-sequence>
			</xsl:if>
		</fo:root>
	</xsl:template>

	<!-- Cover: logo, customer and general information, state legend and the information photo. -->
	<xsl:template name="info">
		<fo:page-sequence master-reference="page">
			<xsl:call-template name="static-content">
				<xsl:with-param name="current" select="'info'"/>
			</xsl:call-template>
			<fo:flow flow-name="xsl-region-body">
				<fo:block id="info" text-align="center" font-size="10pt">
					<xsl:apply-templates select="$root/general-info/note[@location = 'center']/p"/>
				</fo:block>
				<xsl:if test="$root/image[normalize-space(base64) != '']">
					<fo:block text-align="center" space-before="8pt">
						<xsl:call-template name="graphic">
							<xsl:with-param name="image" select="$root/image[1]"/>
							<xsl:with-param name="width" select="'300pt'"/>
							<xsl:with-param name="height" select="'150pt'"/>
						</xsl:call-template>
					</fo:block>
				</xsl:if>
				<xsl:call-template name="title">
					<xsl:with-param name="text" select="'Customer Information'"/>
				</xsl:call-template>
				<xsl:call-template name="entries">
					<xsl:with-param name="entries" select="$root/customer-info/entry"/>
				</xsl:call-template>
				<xsl:call-template name="title">
					<xsl:with-param name="text" select="'General Information'"/>
				</xsl:call-template>
				<xsl:call-template name="entries">
					<xsl:with-param name="entries" select="$root/general-info/entry"/>
				</xsl:call-template>
				<xsl:if test="$root/general-info/image[normalize-space(base64) != '']">
					<fo:block text-align="center" space-before="8pt">
						<xsl:call-template name="graphic">
							<xsl:with-param name="image" select="$root/general-info/image[1]"/>
							<xsl:with-param name="width" select="'265pt'"/>
							<xsl:with-param name="height" select="'200pt'"/>
						</xsl:call-template>
					</fo:block>
					<xsl:apply-templates select="$root/general-info/image[1]/caption">
						<xsl:with-param name="align" select="'center'"/>
					</xsl:apply-templates>
				</xsl:if>
				<xsl:call-template name="title">
					<xsl:with-param name="text" select="'Ratings'"/>
				</xsl:call-template>
				<fo:table table-layout="fixed" width="100%">
					<fo:table-column column-width="60pt"/>
					<fo:table-column column-width="proportional-column-width(1)"/>
					<fo:table-body>
						<xsl:for-each select="$states/item-state">
							<fo:table-row>
								<fo:table-cell padding="2pt" border="0.5pt solid #808080" text-align="center">
									<xsl:call-template name="state-background">
										<xsl:with-param name="value" select="@value"/>
									</xsl:call-template>
									<fo:block font-weight="bold"><xsl:value-of select="@pdf-abbreviation"/></fo:block>
								</fo:table-cell>
								<fo:table-cell padding="2pt" border="0.5pt solid #808080">
									<fo:block><xsl:value-of select="@pdf-description"/></fo:block>
								</fo:table-cell>
							</fo:table-row>
						</xsl:for-each>
					</fo:table-body>
				</fo:table>
			</fo:flow>
		</fo:page-sequence>
	</xsl:template>

	<!-- Name/value table of customer-info or general-info entries. -->
	<xsl:template name="entries">
		<xsl:param name="entries"/>
		<xsl:if test="$entries">
			<fo:table table-layout="fixed" width="100%">
				<fo:table-column column-width="35%"/>
				<fo:table-column column-width="65%"/>
				<fo:table-body>
					<xsl:for-each select="$entries">
						<fo:table-row>
							<fo:table-cell padding="2pt" border-bottom="0.5pt solid #c0c0c0">
								<fo:block font-weight="bold"><xsl:value-of select="name"/></fo:block>
							</fo:table-cell>
							<fo:table-cell padding="2pt" border-bottom="0.5pt solid #c0c0c0">
								<fo:block linefeed-treatment="preserve"><xsl:value-of select="value"/></fo:block>
							</fo:table-cell>
						</fo:table-row>
					</xsl:for-each>
				</fo:table-body>
			</fo:table>
		</xsl:if>
	</xsl:template>

	<!-- A category chosen in the print dialog: items with their states and notes, system notes, photos. -->
	<xsl:template match="category">
		<fo:page-sequence master-reference="page">
			<xsl:call-template name="static-content">
				<xsl:with-param name="current" select="generate-id()"/>
			</xsl:call-template>
			<fo:flow flow-name="xsl-region-body">
				<fo:block id="{generate-id()}" font-size="14pt" font-weight="bold" color="{$border-color}" space-after="6pt">
					<xsl:value-of select="name"/>
				</fo:block>
				<xsl:if test="inspection-item">
					<fo:table table-layout="fixed" width="100%">
						<fo:table-column column-width="30pt"/>
						<fo:table-column column-width="proportional-column-width(1)"/>
						<xsl:for-each select="$states/item-state">
							<fo:table-column column-width="38pt"/>
						</xsl:for-each>
						<fo:table-header>
							<fo:table-row font-weight="bold" font-size="7pt">
								<fo:table-cell padding="2pt" border="0.5pt solid #808080">
									<fo:block/>
								</fo:table-cell>
								<fo:table-cell padding="2pt" border="0.5pt solid #808080">
									<fo:block>Item</fo:block>
								</fo:table-cell>
								<xsl:for-each select="$states/item-state">
									<fo:table-cell padding="2pt" border="0.5pt solid #808080" text-align="center">
										<fo:block><xsl:value-of select="@pdf-abbreviation"/></fo:block>
									</fo:table-cell>
								</xsl:for-each>
							</fo:table-row>
						</fo:table-header>
						<fo:table-body>
							<xsl:apply-templates select="inspection-item"/>
						</fo:table-body>
					</fo:table>
				</xsl:if>
				<xsl:for-each select="system-note[normalize-space(note) != '']">
					<fo:block space-before="6pt" linefeed-treatment="preserve">
						<fo:inline font-weight="bold"><xsl:value-of select="name"/>: </fo:inline>
						<xsl:value-of select="note"/>
					</fo:block>
				</xsl:for-each>
				<xsl:call-template name="images">
					<xsl:with-param name="images" select="image[normalize-space(base64) != '']"/>
					<xsl:with-param name="height" select="'200pt'"/>
					<xsl:with-param name="numbered" select="true()"/>
				</xsl:call-template>
			</fo:flow>
		</fo:page-sequence>
	</xsl:template>

	<!-- One item row, with a state column per item-state, and its note in a row below. -->
	<xsl:template match="inspection-item">
		<xsl:variable name="item" select="."/>
		<fo:table-row keep-together.within-page="always">
			<fo:table-cell padding="2pt" border="0.5pt solid #808080">
				<fo:block><xsl:value-of select="@label"/></fo:block>
			</fo:table-cell>
			<fo:table-cell padding="2pt" border="0.5pt solid #808080">
				<fo:block><xsl:copy-of select="name/node()"/></fo:block>
			</fo:table-cell>
			<xsl:for-each select="$states/item-state">
				<fo:table-cell padding="2pt" border="0.5pt solid #808080" text-align="center" display-align="center">
					<xsl:if test="$item/@value = @value or (@value = 'inaccessible' and $item/@inaccessible = 'true')">
						<xsl:call-template name="state-background">
							<xsl:with-param name="value" select="@value"/>
						</xsl:call-template>
					</xsl:if>
					<fo:block font-weight="bold">
						<xsl:if test="$item/@value = @value or (@value = 'inaccessible' and $item/@inaccessible = 'true')">X</xsl:if>
					</fo:block>
				</fo:table-cell>
			</xsl:for-each>
		</fo:table-row>
		<xsl:if test="normalize-space(note) != ''">
			<fo:table-row>
				<fo:table-cell number-columns-spanned="{2 + count($states/item-state)}" padding="2pt 2pt 4pt 32pt" border="0.5pt solid #808080">
					<fo:block linefeed-treatment="preserve"><xsl:copy-of select="note/node()"/></fo:block>
				</fo:table-cell>
			</fo:table-row>
		</xsl:if>
	</xsl:template>

	<!-- A custom page: its text, with its own center and right notes. -->
	<xsl:template match="custom-category">
		<fo:page-sequence master-reference="page">
			<xsl:call-template name="static-content">
				<xsl:with-param name="current" select="generate-id()"/>
				<xsl:with-param name="right-note" select="note[@location = 'right']"/>
			</xsl:call-template>
			<fo:flow flow-name="xsl-region-body">
				<fo:block id="{generate-id()}" font-size="14pt" font-weight="bold" color="{$border-color}" space-after="6pt">
					<xsl:value-of select="name"/>
				</fo:block>
				<fo:block text-align="center" font-size="10pt" space-after="6pt">
					<xsl:apply-templates select="note[@location = 'center']/p"/>
				</fo:block>
				<fo:block font-size="10pt">
					<xsl:apply-templates select="text/p"/>
				</fo:block>
			</fo:flow>
		</fo:page-sequence>
	</xsl:template>

	<xsl:template match="safety-category">
		<xsl:call-template name="summary">
			<xsl:with-param name="value" select="'safety'"/>
			<xsl:with-param name="caption" select="$states/@pdf-safety-summary-caption"/>
			<xsl:with-param name="description" select="$states/@pdf-safety-summary-description"/>
			<xsl:with-param name="category-width" select="$safetyMaxCategoryWidth"/>
			<xsl:with-param name="item-width" select="$safetyMaxItemWidth"/>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="unsat-category">
		<xsl:call-template name="summary">
			<xsl:with-param name="value" select="'unsatisfactory'"/>
			<xsl:with-param name="caption" select="$states/@pdf-unsat-summary-caption"/>
			<xsl:with-param name="description" select="$states/@pdf-unsat-summary-description"/>
			<xsl:with-param name="category-width" select="$unsatMaxCategoryWidth"/>
			<xsl:with-param name="item-width" select="$unsatMaxItemWidth"/>
		</xsl:call-template>
	</xsl:template>

	<!-- Summary of the items of all categories whose state is value. -->
	<xsl:template name="summary">
		<xsl:param name="value"/>
		<xsl:param name="caption"/>
		<xsl:param name="description"/>
		<xsl:param name="category-width"/>
		<xsl:param name="item-width"/>
		<xsl:variable name="items" select="$root/category/inspection-item[@value = $value]"/>
		<fo:page-sequence master-reference="page">
			<xsl:call-template name="static-content">
				<xsl:with-param name="current" select="generate-id()"/>
			</xsl:call-template>
			<fo:flow flow-name="xsl-region-body">
				<fo:block id="{generate-id()}" font-size="14pt" font-weight="bold" color="{$border-color}" space-after="4pt">
					<xsl:value-of select="$caption"/>
				</fo:block>
				<fo:block space-after="6pt"><xsl:value-of select="$description"/></fo:block>
				<fo:table table-layout="fixed" width="100%" font-size="11pt">
					<fo:table-column column-width="{$category-width}"/>
					<fo:table-column column-width="{$item-width}"/>
					<fo:table-column column-width="proportional-column-width(1)"/>
					<fo:table-header>
						<fo:table-row font-weight="bold">
							<xsl:call-template name="state-background">
								<xsl:with-param name="value" select="$value"/>
							</xsl:call-template>
							<fo:table-cell padding="2pt" border="0.5pt solid #808080">
								<fo:block>Category</fo:block>
							</fo:table-cell>
							<fo:table-cell padding="2pt" border="0.5pt solid #808080">
								<fo:block>Item</fo:block>
							</fo:table-cell>
							<fo:table-cell padding="2pt" border="0.5pt solid #808080">
								<fo:block>Notes</fo:block>
							</fo:table-cell>
						</fo:table-row>
					</fo:table-header>
					<fo:table-body>
						<xsl:for-each select="$items">
							<fo:table-row keep-together.within-page="always">
								<fo:table-cell padding="2pt" border="0.5pt solid #808080">
									<fo:block><xsl:value-of select="../name"/></fo:block>
								</fo:table-cell>
								<fo:table-cell padding="2pt" border="0.5pt solid #808080">
									<fo:block><xsl:copy-of select="name/node()"/></fo:block>
								</fo:table-cell>
								<fo:table-cell padding="2pt" border="0.5pt solid #808080">
									<fo:block font-size="9pt" linefeed-treatment="preserve"><xsl:copy-of select="note/node()"/></fo:block>
								</fo:table-cell>
							</fo:table-row>
						</xsl:for-each>
						<xsl:if test="not($items)">
							<fo:table-row>
								<fo:table-cell number-columns-spanned="3" padding="2pt" border="0.5pt solid #808080">
									<fo:block>None</fo:block>
								</fo:table-cell>
							</fo:table-row>
						</xsl:if>
					</fo:table-body>
				</fo:table>
			</fo:flow>
		</fo:page-sequence>
	</xsl:template>

	<!-- One appendix page of up to six images. -->
	<xsl:template match="appendix">
		<fo:page-sequence master-reference="page">
			<xsl:call-template name="static-content">
				<xsl:with-param name="current" select="generate-id($root/appendix[image][1])"/>
			</xsl:call-template>
			<fo:flow flow-name="xsl-region-body">
				<fo:block id="{generate-id()}" font-size="14pt" font-weight="bold" color="{$border-color}" space-after="6pt">
					<xsl:text>Appendix </xsl:text><xsl:value-of select="@number"/>
				</fo:block>
				<xsl:call-template name="images">
					<xsl:with-param name="images" select="image[normalize-space(base64) != '']"/>
					<xsl:with-param name="height" select="'170pt'"/>
					<xsl:with-param name="numbered" select="false()"/>
				</xsl:call-template>
			</fo:flow>
		</fo:page-sequence>
	</xsl:template>

	<!-- Images two to a row, each with its caption below. -->
	<xsl:template name="images">
		<xsl:param name="images"/>
		<xsl:param name="height"/>
		<xsl:param name="numbered"/>
		<xsl:if test="$images">
			<fo:table table-layout="fixed" width="100%" space-before="8pt">
				<fo:table-column column-width="50%"/>
				<fo:table-column column-width="50%"/>
				<fo:table-body>
					<xsl:for-each select="$images[position() mod 2 = 1]">
						<xsl:variable name="pos" select="2 * position() - 1"/>
						<fo:table-row keep-together.within-page="always">
							<xsl:for-each select="$images[position() = $pos or position() = $pos + 1]">
								<fo:table-cell padding="4pt">
									<fo:block text-align="center">
										<xsl:call-template name="graphic">
											<xsl:with-param name="image" select="."/>
											<xsl:with-param name="width" select="'265pt'"/>
											<xsl:with-param name="height" select="$height"/>
										</xsl:call-template>
									</fo:block>
									<xsl:apply-templates select="caption">
										<xsl:with-param name="index">
											<xsl:if test="$numbered">
												<xsl:text>Photo </xsl:text><xsl:value-of select="$pos + position() - 1"/><xsl:text>: </xsl:text>
											</xsl:if>
										</xsl:with-param>
									</xsl:apply-templates>
								</fo:table-cell>
							</xsl:for-each>
							<xsl:if test="not($images[$pos + 1])">
								<fo:table-cell>
									<fo:block/>
								</fo:table-cell>
							</xsl:if>
						</fo:table-row>
					</xsl:for-each>
				</fo:table-body>
			</fo:table>
		</xsl:if>
	</xsl:template>

	<!-- The image as a data URI, scaled down to fit width x height. -->
	<xsl:template name="graphic">
		<xsl:param name="image"/>
		<xsl:param name="width"/>
		<xsl:param name="height"/>
		<xsl:variable name="ext" select="translate(substring($image/@filename, string-length($image/@filename) - 3), 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/>
		<xsl:variable name="type">
			<xsl:choose>
				<xsl:when test="$ext = '.png'">image/png</xsl:when>
				<xsl:when test="$ext = '.gif'">image/gif</xsl:when>
				<xsl:when test="$ext = '.bmp'">image/bmp</xsl:when>
				<xsl:otherwise>image/jpeg</xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<fo:external-graphic src="url('data:{$type};base64,{translate($image/base64, '&#9;&#10;&#13; ', '')}')"
				width="{$width}" height="{$height}" content-width="scale-down-to-fit" content-height="scale-down-to-fit"
				scaling="uniform" text-align="center" display-align="center"/>
	</xsl:template>

	<!-- Caption paragraphs, the first one after an optional index. -->
	<xsl:template match="caption">
		<xsl:param name="index"/>
		<xsl:param name="align" select="'start'"/>
		<fo:block font-family="Times" font-weight="bold" font-size="11pt" text-align="{$align}">
			<xsl:if test="string($index) != ''">
				<fo:inline color="{$border-color}"><xsl:value-of select="$index"/></fo:inline>
			</xsl:if>
			<xsl:copy-of select="p[1]/node()"/>
		</fo:block>
		<xsl:apply-templates select="p[position() > 1]">
			<xsl:with-param name="font" select="'Times'"/>
			<xsl:with-param name="align" select="$align"/>
		</xsl:apply-templates>
	</xsl:template>

	<!-- A text line written by appendAsParagraphsWithLinks; its fo:basic-link children are copied. -->
	<xsl:template match="p">
		<xsl:param name="font"/>
		<xsl:param name="align"/>
		<fo:block>
			<xsl:if test="$font">
				<xsl:attribute name="font-family"><xsl:value-of select="$font"/></xsl:attribute>
				<xsl:attribute name="font-weight">bold</xsl:attribute>
				<xsl:attribute name="font-size">11pt</xsl:attribute>
			</xsl:if>
			<xsl:if test="$align">
				<xsl:attribute name="text-align"><xsl:value-of select="$align"/></xsl:attribute>
			</xsl:if>
			<xsl:copy-of select="node()"/>
			<!-- Keeps empty lines. -->
			<xsl:if test="not(node())">&#160;</xsl:if>
		</fo:block>
	</xsl:template>

	<xsl:template name="title">
		<xsl:param name="text"/>
		<fo:block font-size="12pt" font-weight="bold" color="{$border-color}" space-before="10pt" space-after="4pt"
				border-bottom="1pt solid {$border-color}" keep-with-next.within-page="always">
			<xsl:value-of select="$text"/>
		</fo:block>
	</xsl:template>

	<!--
		Header: inspection name, the right note (the general one, or a custom page's own), and the
		header bookmark tabs linking to the sections; footer: company id and page number.
	-->
	<xsl:template name="static-content">
		<xsl:param name="current"/>
		<xsl:param name="right-note" select="$root/general-info/note[@location = 'right']"/>
		<fo:static-content flow-name="xsl-region-before">
			<!-- Outer page border, in colored-border. -->
			<fo:block-container absolute-position="fixed" top="0.25in" left="0.25in" width="8in" height="10.5in"
					border="2pt solid {$border-color}">
				<fo:block/>
			</fo:block-container>
			<fo:table table-layout="fixed" width="100%">
				<fo:table-column column-width="50%"/>
				<fo:table-column column-width="50%"/>
				<fo:table-body>
					<fo:table-row height="0.6in">
						<fo:table-cell>
							<fo:block font-size="12pt" font-weight="bold" color="{$border-color}">
								<xsl:value-of select="$root/name"/>
							</fo:block>
						</fo:table-cell>
						<fo:table-cell text-align="end" font-size="8pt">
							<fo:block>
								<xsl:apply-templates select="$right-note/p"/>
							</fo:block>
						</fo:table-cell>
					</fo:table-row>
				</fo:table-body>
			</fo:table>
			<xsl:apply-templates select="$root/header-bookmarks-rows/header-bookmarks-row[header-bookmark]">
				<xsl:with-param name="current" select="$current"/>
			</xsl:apply-templates>
		</fo:static-content>
		<fo:static-content flow-name="xsl-region-after">
			<fo:table table-layout="fixed" width="100%" font-size="8pt">
				<fo:table-column column-width="50%"/>
				<fo:table-column column-width="50%"/>
				<fo:table-body>
					<fo:table-row>
						<fo:table-cell display-align="after">
							<fo:block>
								<xsl:if test="normalize-space($print/@company-id) != ''">
									<xsl:text>Company ID: </xsl:text><xsl:value-of select="$print/@company-id"/>
								</xsl:if>
							</fo:block>
						</fo:table-cell>
						<fo:table-cell display-align="after" text-align="end">
							<fo:block>Page <fo:page-number/></fo:block>
						</fo:table-cell>
					</fo:table-row>
				</fo:table-body>
			</fo:table>
		</fo:static-content>
	</xsl:template>

	<!-- One row of header tabs; the tab of the current section has its selected color. -->
	<xsl:template match="header-bookmarks-row">
		<xsl:param name="current"/>
		<fo:table table-layout="fixed" width="100%" font-size="6.5pt" color="#ffffff">
			<xsl:for-each select="header-bookmark">
				<fo:table-column>
					<xsl:attribute name="column-width">
						<xsl:choose>
							<xsl:when test="contains(width, '%')">proportional-column-width(<xsl:value-of select="substring-before(width, '%')"/>)</xsl:when>
							<xsl:otherwise>proportional-column-width(10)</xsl:otherwise>
						</xsl:choose>
					</xsl:attribute>
				</fo:table-column>
			</xsl:for-each>
			<fo:table-body>
				<fo:table-row>
					<xsl:for-each select="header-bookmark">
						<xsl:variable name="target">
							<xsl:call-template name="bookmark-target"/>
						</xsl:variable>
						<fo:table-cell padding="1.5pt" border="0.5pt solid #ffffff" text-align="center" display-align="center">
							<xsl:attribute name="background-color">
								<xsl:choose>
									<xsl:when test="$target != '' and $target = $current"><xsl:value-of select="background-color-selected"/></xsl:when>
									<xsl:otherwise><xsl:value-of select="background-color"/></xsl:otherwise>
								</xsl:choose>
							</xsl:attribute>
							<fo:block wrap-option="no-wrap">
								<xsl:choose>
									<xsl:when test="$target != ''">
										<fo:basic-link internal-destination="{$target}"><xsl:value-of select="shortName"/></fo:basic-link>
									</xsl:when>
									<xsl:otherwise><xsl:value-of select="shortName"/></xsl:otherwise>
								</xsl:choose>
							</fo:block>
						</fo:table-cell>
					</xsl:for-each>
				</fo:table-row>
			</fo:table-body>
		</fo:table>
	</xsl:template>

	<!-- Id of the printed section a header bookmark names, or nothing. -->
	<xsl:template name="bookmark-target">
		<xsl:variable name="name" select="name"/>
		<xsl:variable name="section" select="$sections[self::category or self::custom-category][name = $name]"/>
		<xsl:choose>
			<xsl:when test="$section">
				<xsl:value-of select="generate-id($section[1])"/>
			</xsl:when>
			<xsl:when test="$name = $states/@pdf-safety-summary-caption and $sections[self::safety-category]">
				<xsl:value-of select="generate-id($sections[self::safety-category][1])"/>
			</xsl:when>
			<xsl:when test="$name = $states/@pdf-unsat-summary-caption and $sections[self::unsat-category]">
				<xsl:value-of select="generate-id($sections[self::unsat-category][1])"/>
			</xsl:when>
			<xsl:when test="$name = 'Appendix' and $sections[self::appendix]">
				<xsl:value-of select="generate-id($sections[self::appendix][1])"/>
			</xsl:when>
		</xsl:choose>
	</xsl:template>

	<!--
		Background of a marked state cell, from colored-state: "no" none, "light" a color per
		state, "alt-brown" brown; blended with white by colored-state-opacity, which the print
		dialog offers as a transparency: 0 gives the full color, 100 white.
	-->
	<xsl:template name="state-background">
		<xsl:param name="value"/>
		<xsl:variable name="rgb">
			<xsl:choose>
				<xsl:when test="$print/@colored-state = 'no'"/>
				<xsl:when test="$print/@colored-state = 'alt-brown'">165,110,55</xsl:when>
				<xsl:when test="$value = 'inaccessible'">120,120,220</xsl:when>
				<xsl:when test="$value = 'not-applicable'">160,160,160</xsl:when>
				<xsl:when test="$value = 'ok'">40,170,60</xsl:when>
				<xsl:when test="$value = 'marginal'">240,200,0</xsl:when>
				<xsl:when test="$value = 'unsatisfactory'">245,120,0</xsl:when>
				<xsl:when test="$value = 'safety'">225,30,30</xsl:when>
			</xsl:choose>
		</xsl:variable>
		<xsl:if test="$rgb != ''">
			<xsl:variable name="r" select="substring-before($rgb, ',')"/>
			<xsl:variable name="g" select="substring-before(substring-after($rgb, ','), ',')"/>
			<xsl:variable name="b" select="substring-after(substring-after($rgb, ','), ',')"/>
			<xsl:attribute name="background-color">
				<xsl:text>rgb(</xsl:text>
				<xsl:value-of select="round($r + (255 - $r) * $transparency div 100)"/>,<xsl:value-of select="round($g + (255 - $g) * $transparency div 100)"/>,<xsl:value-of select="round($b + (255 - $b) * $transparency div 100)"/>
				<xsl:text>)</xsl:text>
			</xsl:attribute>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
